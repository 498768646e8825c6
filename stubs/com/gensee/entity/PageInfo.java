// Stand-in for the streaming SDK's document page of a recording.
package com.gensee.entity;

public class PageInfo {
    private int timeStamp;
    private String title;

    public PageInfo(int timeStamp, String title) {
        this.timeStamp = timeStamp;
        this.title = title;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }
}
