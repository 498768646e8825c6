package com.gensee.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;

/**
 * Base of the QA sources: each converted question goes to QaMsgQueue, which stores it and tells
 * the QA holder.
 */
public abstract class AbstractQaImpl {

    public void addMsg(RtQaMsg msg) {
        QaMsgQueue.getIns().addQaMsg(msg);
    }

    public abstract void release();
}
