package com.gensee.holder.chat.impl;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.entity.chat.AbsChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * All chat messages of the room live in GsPlayerChat.db; the queue keeps a window of them (at most
 * MAX rows, PAGE more per pull) for the chat list. Calls may come from any thread; the listener is
 * called on the caller's thread, inside the queue's lock.
 */
public class MsgQueue {
    public static final int PAGE = 20;
    public static final int MAX = 100;
    private static MsgQueue ins;

    private PlayerChatDataBaseManager dbManager;
    private OnChatHolderListener onChatHolderListener;
    private final List<AbsChatMessage> msgList = new ArrayList<AbsChatMessage>();
    private boolean isLatest = true;

    /**
     * The chat list's side of the queue. Each call hands a copy of the whole window.
     */
    public interface OnChatHolderListener {
        /** The window changed at its newest end (a new message, or getMsgList). */
        void refreshMsg(List<AbsChatMessage> list, boolean isLatest);

        /** Older rows were put in front (onMessageFresh). */
        void onPullMsg(List<AbsChatMessage> list, boolean isLatest);

        /** Newer rows were put behind (onMessageLoadMore). */
        void onLoadMsg(List<AbsChatMessage> list, boolean isLatest);

        /** True when the list shows its last row; a new message then trims the window. */
        boolean isLvBottom();
    }

    public static synchronized MsgQueue getIns() {
        if (ins == null) {
            ins = new MsgQueue();
        }
        return ins;
    }

    public synchronized void initMsgDbHelper(PlayerChatDataBaseManager dbManager) {
        this.dbManager = dbManager;
        msgList.clear();
        isLatest = true;
    }

    /** The last set wins. */
    public synchronized void setOnChatHolderListener(OnChatHolderListener l) {
        onChatHolderListener = l;
    }

    public synchronized boolean isLatest() {
        return isLatest;
    }

    /** Stores the message; if the window holds the newest row, it is appended and pushed. */
    public synchronized void addMsg(AbsChatMessage msg) {
        if (dbManager != null) {
            dbManager.insertMsg(msg);
        }
        if (!isLatest) {
            return;
        }
        msgList.add(msg);
        boolean bottom = onChatHolderListener == null || onChatHolderListener.isLvBottom();
        while (bottom && msgList.size() > MAX) {
            msgList.remove(0);
        }
        if (onChatHolderListener != null) {
            onChatHolderListener.refreshMsg(new ArrayList<AbsChatMessage>(msgList), true);
        }
    }

    /** Resets the window to the newest PAGE rows and pushes it. */
    public synchronized void getMsgList() {
        msgList.clear();
        if (dbManager != null) {
            msgList.addAll(dbManager.getLatestMsgsList(PAGE));
        }
        isLatest = true;
        if (onChatHolderListener != null) {
            onChatHolderListener.refreshMsg(new ArrayList<AbsChatMessage>(msgList), true);
        }
    }

    /** Puts up to PAGE older rows in front; the window's newest rows go past MAX. */
    public synchronized void onMessageFresh() {
        if (dbManager != null && !msgList.isEmpty()) {
            msgList.addAll(0, dbManager.queryMsgsLimitPre(PAGE, msgList.get(0).getRowId()));
            while (msgList.size() > MAX) {
                msgList.remove(msgList.size() - 1);
                isLatest = false;
            }
        }
        if (onChatHolderListener != null) {
            onChatHolderListener.onPullMsg(new ArrayList<AbsChatMessage>(msgList), isLatest);
        }
    }

    /** Puts up to PAGE newer rows behind; the window's oldest rows go past MAX. */
    public synchronized void onMessageLoadMore() {
        if (dbManager != null) {
            long last = msgList.isEmpty() ? 0 : msgList.get(msgList.size() - 1).getRowId();
            msgList.addAll(dbManager.queryMsgsLimitNext(PAGE, last));
            while (msgList.size() > MAX) {
                msgList.remove(0);
            }
            isLatest = msgList.isEmpty()
                    || msgList.get(msgList.size() - 1).getRowId() >= dbManager.getLatestRowId();
        }
        if (onChatHolderListener != null) {
            onChatHolderListener.onLoadMsg(new ArrayList<AbsChatMessage>(msgList), isLatest);
        }
    }

    /** Removes the message from the window and the table (the adapter redraws itself). */
    public synchronized void deleteMsg(AbsChatMessage msg) {
        for (int i = 0; i < msgList.size(); i++) {
            AbsChatMessage m = msgList.get(i);
            if (m == msg || (msg.getRowId() != 0 && m.getRowId() == msg.getRowId())) {
                msgList.remove(i);
                break;
            }
        }
        if (dbManager != null && msg.getRowId() != 0) {
            dbManager.removeMsg(msg.getRowId());
        }
    }

    public synchronized void clear() {
        msgList.clear();
        isLatest = true;
    }

    public synchronized void closedb() {
        if (dbManager != null) {
            dbManager.closeDb();
        }
    }
}
