// Stand-in for the streaming SDK's recording: what the stand-in read from the recording's data file.
package com.gensee.entity;

import java.util.List;

public class VodObject {
    private String vodId;
    private String vodSubject;
    private boolean loop;
    private boolean hasVideo;
    private int duration;
    private List<DocInfo> docs;
    private List<ChatMsg> chats;
    private List<QAMsg> qas;

    public VodObject(String vodId, String vodSubject, boolean loop, boolean hasVideo, int duration,
                     List<DocInfo> docs, List<ChatMsg> chats, List<QAMsg> qas) {
        this.vodId = vodId;
        this.vodSubject = vodSubject;
        this.loop = loop;
        this.hasVideo = hasVideo;
        this.duration = duration;
        this.docs = docs;
        this.chats = chats;
        this.qas = qas;
    }

    public String getVodId() {
        return vodId;
    }

    public String getVodSubject() {
        return vodSubject;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public int getDuration() {
        return duration;
    }

    public List<DocInfo> getDocs() {
        return docs;
    }

    public List<ChatMsg> getChats() {
        return chats;
    }

    public List<QAMsg> getQas() {
        return qas;
    }
}
