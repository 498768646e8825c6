/*
 * Plain serializable holder with one getter and setter per field and no checks, so any string
 * field stays null until set and userId stays 0.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

import java.io.Serializable;

/**
 * What GSLive needs to enter a class: the site, the class number, the user and play_type
 * ("live" or "vod").
 */
public class PlayParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domain;
    private String number;
    /**
     * play_type keeps its underscore name in getPlay_type and setPlay_type; it is a free string,
     * so nothing here rejects values other than "live" or "vod".
     */
    private String play_type;
    /**
     * Set separately from play_type; nothing here keeps the two consistent.
     */
    private ServiceType serviceType;
    private String loginAccount;
    /**
     * loginPwd and joinPwd are not transient, unlike the password in LoginInfoEntity, so both
     * travel with any serialized copy.
     */
    private String loginPwd;
    private String nickName;
    private String joinPwd;
    private String k;
    private long userId;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPlay_type() {
        return play_type;
    }

    public void setPlay_type(String play_type) {
        this.play_type = play_type;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getJoinPwd() {
        return joinPwd;
    }

    public void setJoinPwd(String joinPwd) {
        this.joinPwd = joinPwd;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Omits loginAccount, loginPwd, joinPwd and k, so those values are not printed.
     */
    @Override
    public String toString() {
        return "PlayParams [domain=" + domain + ", number=" + number + ", play_type=" + play_type
                + ", serviceType=" + serviceType + ", nickName=" + nickName + ", userId=" + userId
                + "]";
    }
}
