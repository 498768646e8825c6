// Stand-in for the streaming SDK's document of a recording.
package com.gensee.entity;

import java.util.ArrayList;
import java.util.List;

public class DocInfo {
    private String docId;
    private String docName;
    private int type;
    private List<PageInfo> pages = new ArrayList<PageInfo>();

    public DocInfo(String docId, String docName, int type) {
        this.docId = docId;
        this.docName = docName;
        this.type = type;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public int getType() {
        return type;
    }

    public int getPageNum() {
        return pages.size();
    }

    public List<PageInfo> getPages() {
        return pages;
    }
}
