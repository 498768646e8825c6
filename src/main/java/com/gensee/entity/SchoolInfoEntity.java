/*
 * Server response describing a school's configuration: its id, name, page URLs, tab icon URL and
 * tab list, stamped with the fetch time so isExpire can tell callers when to fetch it again.
 */
package com.gensee.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A school's server configuration: its pages, the tab icon sprite and when it was fetched.
 */
public class SchoolInfoEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * 学校信息有效期：一天
     */
    public static final long EXPIRE_TIME = 24L * 60 * 60 * 1000;

    private int id;
    private String name;
    private String loginUrl;
    /**
     * forgetPswUrl has a setter only and is read back only in toString.
     */
    private String forgetPswUrl;
    private String notificationsUrl;
    private String tabIconUrl;
    /**
     * Stored as ArrayList, which is Serializable, but returned as a List; the setter stores the
     * caller's list itself rather than a copy.
     */
    private ArrayList<TabItem> tabItems;
    /**
     * Stays 0 until setUpdateTime, so a fresh instance counts as expired.
     */
    private long updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setForgetPswUrl(String forgetPswUrl) {
        this.forgetPswUrl = forgetPswUrl;
    }

    public String getNotificationsUrl() {
        return notificationsUrl;
    }

    public void setNotificationsUrl(String notificationsUrl) {
        this.notificationsUrl = notificationsUrl;
    }

    public String getTabIconUrl() {
        return tabIconUrl;
    }

    public void setTabIconUrl(String tabIconUrl) {
        this.tabIconUrl = tabIconUrl;
    }

    public List<TabItem> getTabItems() {
        return tabItems;
    }

    public void setTabItems(ArrayList<TabItem> tabItems) {
        this.tabItems = tabItems;
    }

    /**
     * @param updateTime wall-clock time (System.currentTimeMillis) of the fetch
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * True once EXPIRE_TIME has passed since setUpdateTime (or the time lies in the future).
     */
    public boolean isExpire() {
        // Example: fetched at 1,000 ms and checked at 86,401,000 gives an age of 86,400,000, equal
        // to EXPIRE_TIME and so expired; a clock set back gives a negative age, which also counts
        // as expired.
        long age = System.currentTimeMillis() - updateTime;
        return age < 0 || age >= EXPIRE_TIME;
    }

    @Override
    public String toString() {
        return "SchoolInfoEntity [id=" + id + ", name=" + name + ", loginUrl=" + loginUrl
                + ", forgetPswUrl=" + forgetPswUrl + ", notificationsUrl=" + notificationsUrl
                + ", tabIconUrl=" + tabIconUrl + ", tabItems=" + tabItems + ", updateTime="
                + updateTime + ", " + super.toString() + "]";
    }
}
