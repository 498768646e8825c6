package com.gensee.entity;

import java.io.Serializable;

/**
 * A bottom tab of the school's pages: its place, page url and title.
 */
public class TabItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int position;
    private String url;
    private String text;

    public TabItem(int position, String url, String text) {
        this.position = position;
        this.url = url;
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TabItem [position=" + position + ", url=" + url + ", text=" + text + "]";
    }
}
