/*
 * Server response that adds an unread message count, which has a setter only.
 */
package com.gensee.entity;

/**
 * Unread message count.
 */
public class NotificationEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private int counts;

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
