// Stand-in for the streaming SDK's room notice of a tip: type "tip", the tipper's name, the total.
package com.gensee.entity;

public class RewardResult {
    private final String msgType;
    private final String name;
    private final long total;

    public RewardResult(String msgType, String name, long total) {
        this.msgType = msgType;
        this.name = name;
        this.total = total;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    /** Amount in fen. */
    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "RewardResult{" + msgType + "," + name + "," + total + "}";
    }
}
