package com.gensee.ui.holder.chat;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.AbstractChatImpl;

/**
 * The live room's chat: messages received go to MsgQueue (and to the listener), messages typed go
 * to the room.
 */
public abstract class AbsChatImpl extends AbstractChatImpl {
    private OnChatMsgListener onChatMsgListener;

    public interface OnChatMsgListener {
        /** A message just received (also one's own, as the room relays it). */
        void onChatMsg(AbsChatMessage msg, boolean isSelf);
    }

    public void setOnChatMsgListener(OnChatMsgListener l) {
        onChatMsgListener = l;
    }

    protected void onMessage(AbsChatMessage msg, boolean isSelf) {
        updateMessage(msg);
        OnChatMsgListener l = onChatMsgListener;
        if (l != null) {
            l.onChatMsg(msg, isSelf);
        }
    }

    /** Sends a message to everyone; false when it is empty or there is no room. */
    public abstract boolean chatToPublic(String text, String rich);

    public void release() {
        onChatMsgListener = null;
    }
}
