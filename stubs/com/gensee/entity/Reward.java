// Stand-in for the streaming SDK's tip order request.
package com.gensee.entity;

public class Reward {
    public enum PayType {
        ALIPAY(1);
        private final int value;

        PayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int money;
    private String comment;
    private String desc;
    private PayType payType = PayType.ALIPAY;
    private int expire = 1800;

    /** Amount in fen. */
    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public PayType getPayType() {
        return payType;
    }

    /** Seconds the order stays open. */
    public int getExpire() {
        return expire;
    }
}
