// Stand-in for the streaming SDK's chat message of a recording.
package com.gensee.entity;

public class ChatMsg {
    private boolean group;
    private String sender;
    private String id;
    private String senderid;
    private long senderId;
    private long timeStamp;
    private int senderRole;
    private String content;
    private String richText;
    private String type;
    private String censorType;

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCensorType(String censorType) {
        this.censorType = censorType;
    }
}
