package com.gensee.holder.chat.impl;

import com.gensee.entity.chat.AbsChatMessage;

/**
 * Base of the chat sources: each converted message goes to MsgQueue, which stores it and tells
 * the chat holder.
 */
public abstract class AbstractChatImpl {

    public void updateMessage(AbsChatMessage msg) {
        MsgQueue.getIns().addMsg(msg);
    }
}
