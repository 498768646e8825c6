// Stand-in for the streaming SDK's room login answer (the fields a tip order is built from).
package com.gensee.entity;

public class LoginResEntity {
    private String payNotifyUrl;
    private String siteId;
    private String webcastId;
    private String servicetype;
    private String albServer;
    private long userId;
    private String nickName;

    public LoginResEntity(String payNotifyUrl, String siteId, String webcastId, String servicetype,
                          String albServer, long userId, String nickName) {
        this.payNotifyUrl = payNotifyUrl;
        this.siteId = siteId;
        this.webcastId = webcastId;
        this.servicetype = servicetype;
        this.albServer = albServer;
        this.userId = userId;
        this.nickName = nickName;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public String getServicetype() {
        return servicetype;
    }

    public String getAlbServer() {
        return albServer;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
