// Stand-in for the streaming SDK's answer to a tip order: the order string to pay.
package com.gensee.entity;

public class PayInfo {
    private final String orderInfo;

    public PayInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    @Override
    public String toString() {
        return "PayInfo{" + orderInfo + "}";
    }
}
