package com.gensee.entity.chat;

/**
 * One chat line as the app keeps it (in MsgQueue and GsPlayerChat.db). time is in ms.
 */
public abstract class AbsChatMessage {
    private long rowId;
    private String text;
    private String rich;
    private String sendUserName;
    private long sendUserId;
    private long time;
    private int sendRole;

    /** The row id in GsPlayerChat.db, 0 until stored. */
    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** getSenderRole and getSendRole read the same field. */
    public int getSenderRole() {
        return sendRole;
    }

    public int getSendRole() {
        return sendRole;
    }

    public void setSendRole(int sendRole) {
        this.sendRole = sendRole;
    }
}
