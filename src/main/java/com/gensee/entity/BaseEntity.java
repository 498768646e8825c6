/*
 * Holds the fields every server response shares: the result code and message from the body and the
 * HTTP status code; subclasses add their own fields and append this toString to theirs.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * Common part of every server answer: the body's code and message, and the HTTP status.
 */
public class BaseEntity implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private int code;
    private String message;
    private int httpResultcode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpResultcode() {
        return httpResultcode;
    }

    public void setHttpResultcode(int httpResultcode) {
        this.httpResultcode = httpResultcode;
    }

    @Override
    public String toString() {
        return "code=" + code + ", message=" + message + ", httpResultcode=" + httpResultcode;
    }
}
