/*
 * Carries the logged-in user's session data (cookies, token, user id) and the page's login fields;
 * it is Serializable through BaseEntity, and the transient password is left out of any serialized
 * copy.
 */
package com.gensee.entity;

/**
 * The logged-in user: what the school's login answered and the page's login reported.
 */
public class LoginInfoEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String cookies;
    private String token;
    private String userId;
    private String extra;
    private String msg;
    private String siteConfig;
    private String username;
    // in memory only: not saved with the login info
    private transient String password;

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * msg and siteConfig have setters only; their values are read back only through toString.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSiteConfig(String siteConfig) {
        this.siteConfig = siteConfig;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * After deserialization this returns null, because transient fields are not restored.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Leaves out cookies, token and password, so logging an instance does not print them, and ends
     * with the BaseEntity fields.
     */
    @Override
    public String toString() {
        return "LoginInfoEntity [userId=" + userId
                + ", extra=" + extra + ", msg=" + msg + ", siteConfig=" + siteConfig
                + ", username=" + username + ", " + super.toString() + "]";
    }
}
