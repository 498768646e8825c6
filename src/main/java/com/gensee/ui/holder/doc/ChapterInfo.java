/*
 * A plain value holder for one document page, filled only through setters; only the time stamp and
 * title can be read back. compareTo orders instances by time stamp ascending, so sorting a list of
 * them gives the order in which the pages appear in the recording.
 */
package com.gensee.ui.holder.doc;

/**
 * One document page as a chapter row; rows sort by the page's time in the recording.
 */
public class ChapterInfo implements Comparable<ChapterInfo> {
    private String docId;
    private String docName;
    private int docPageNum;
    private int docType;
    /**
     * compareTo reads this field and nothing else, so two pages with equal stamps compare as equal
     * whatever document they belong to.
     */
    private int pageTimeStamp;
    private String pageTitle;

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocPageNum(int docPageNum) {
        this.docPageNum = docPageNum;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public int getPageTimeStamp() {
        return pageTimeStamp;
    }

    public void setPageTimeStamp(int pageTimeStamp) {
        this.pageTimeStamp = pageTimeStamp;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public int compareTo(ChapterInfo another) {
        // Integer.compare cannot overflow the way a plain subtraction could with far-apart stamps;
        // for example 30 against 90 gives a negative result, so the 30 row comes first.
        return Integer.compare(pageTimeStamp, another.pageTimeStamp);
    }
}
