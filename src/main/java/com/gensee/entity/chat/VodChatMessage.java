package com.gensee.entity.chat;

/**
 * A recorded chat line; relativeTime is its place in the recording (ms).
 */
public class VodChatMessage extends AbsChatMessage {
    private long relativeTime;
    private long receiveUserId;

    public long getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }
}
