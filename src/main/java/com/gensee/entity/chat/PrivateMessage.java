/*
 * Chat message sent to one user; it adds the receiver's id and name to AbsChatMessage, both
 * unchecked, with the id 0 until set.
 */
package com.gensee.entity.chat;

public class PrivateMessage extends AbsChatMessage {
    private long receiveUserId;
    private String receiveName;

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }
}
