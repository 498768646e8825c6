/*
 * Holds one HTTP answer as a mutable pair of status code and body text, filled through its
 * setters; toString prints both fields.
 */
package com.gensee.net;

/**
 * An HTTP answer: the status code and the body.
 */
public class HttpResult {
    /**
     * Stays 0 until setResultCode is called.
     */
    private int resultCode;
    private String resultValue;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultValue() {
        return resultValue;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    @Override
    public String toString() {
        return "HttpResult [resultCode=" + resultCode + ", resultValue=" + resultValue + "]";
    }
}
