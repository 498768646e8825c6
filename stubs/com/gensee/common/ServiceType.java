// Stand-in for the streaming SDK's room type (com.gensee.common.ServiceType).
package com.gensee.common;

public enum ServiceType {
    WEBCAST("webcast"), TRAINING("training");

    private final String value;

    ServiceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
