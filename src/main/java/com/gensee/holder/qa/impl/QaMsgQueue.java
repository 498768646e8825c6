package com.gensee.holder.qa.impl;

import android.text.TextUtils;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All questions live in GsPlayerQa.db (ordered by their timestamp); the queue keeps a window of
 * them (at most MAX rows, PAGE more per pull) for the QA list, and counts the rows that came in
 * while the list was away from its bottom (read flag 1). Calls may come from any thread; the
 * listener is called on the caller's thread, inside the queue's lock.
 */
public class QaMsgQueue {
    public static final int PAGE = 20;
    public static final int MAX = 100;
    private static QaMsgQueue ins;

    private PlayerQaDataBaseManager dbManager;
    private OnQaHolderListener onQaHolderListener;
    private final List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
    private boolean isLatest = true;
    private int newMsgCount;
    private long lastTimestamp;

    public interface OnQaHolderListener {
        /** The window changed at its newest end (new rows, or getMsgList). */
        void refreshMsg(List<RtQaMsg> list, boolean isLatest);

        /** Older rows were put in front (onMessageFresh). */
        void onPullMsg(List<RtQaMsg> list, boolean isLatest);

        /** Newer rows were put behind (onMessageLoadMore). */
        void onLoadMsg(List<RtQaMsg> list, boolean isLatest);

        void refreshSelfMsg(List<RtQaMsg> list, boolean isLatest);

        void onPullSelfMsg(List<RtQaMsg> list, boolean isLatest);

        void onLoadSelfMsg(List<RtQaMsg> list, boolean isLatest);

        /** Another user's cancelled question left the window. */
        void onCancelMsg(List<RtQaMsg> list, boolean isSelf);

        /** The answers to one of the viewer's own questions left the window. */
        void onCancelSelfMsg(List<RtQaMsg> list, boolean isSelf);

        /** Rows that came in while the list was away from its bottom (0 once it is back). */
        void onNewMsgCount(int msgCount);

        long getSelfUserId();

        boolean isLvBottom();

        boolean isSelfLvBottom();

        void clear();
    }

    public static synchronized QaMsgQueue getIns() {
        if (ins == null) {
            ins = new QaMsgQueue();
        }
        return ins;
    }

    public synchronized void initMsgDbHelper(PlayerQaDataBaseManager dbManager) {
        this.dbManager = dbManager;
        msgList.clear();
        isLatest = true;
        newMsgCount = 0;
        lastTimestamp = 0;
    }

    /** The last set wins. */
    public synchronized void setOnQaHolderListener(OnQaHolderListener l) {
        onQaHolderListener = l;
    }

    /** True when the window holds the newest row. */
    public synchronized boolean isQaLatest() {
        return isLatest;
    }

    /** Resets the window to the newest PAGE rows and pushes it. */
    public synchronized void getMsgList() {
        msgList.clear();
        if (dbManager != null) {
            msgList.addAll(dbManager.getLatestQaMsgsList(PAGE));
        }
        isLatest = true;
        markRead();
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshMsg(new ArrayList<RtQaMsg>(msgList), true);
        }
    }

    public void addQaMsg(RtQaMsg msg) {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        list.add(msg);
        addQaMsgList(list);
    }

    /**
     * Stores the rows as unread, each timestamp above the last one stored. If the window holds the
     * newest row they are appended and pushed; rows the list does not show at its bottom are
     * counted as new.
     */
    public synchronized void addQaMsgList(List<RtQaMsg> list) {
        for (RtQaMsg msg : list) {
            msg.setReadFlag(1);
            // the timestamp orders and pages the rows, so it must not repeat
            if (msg.getTimestamp() <= lastTimestamp) {
                msg.setTimestamp(lastTimestamp + 1);
            }
            lastTimestamp = msg.getTimestamp();
        }
        if (dbManager != null) {
            dbManager.insertQaMsgList(list);
        }
        boolean bottom = onQaHolderListener == null || onQaHolderListener.isLvBottom();
        if (isLatest) {
            msgList.addAll(list);
            while (bottom && msgList.size() > MAX) {
                msgList.remove(0);
            }
        }
        if (isLatest && bottom) {
            markRead();
        } else {
            newMsgCount += list.size();
        }
        if (onQaHolderListener != null) {
            if (isLatest) {
                onQaHolderListener.refreshMsg(new ArrayList<RtQaMsg>(msgList), true);
            }
            onQaHolderListener.onNewMsgCount(newMsgCount);
        }
    }

    /** Puts up to PAGE older rows in front; the window's newest rows go past MAX. */
    public synchronized void onMessageFresh() {
        if (dbManager != null && !msgList.isEmpty()) {
            msgList.addAll(0, dbManager.queryQaMsgsLimitPre(PAGE, msgList.get(0).getTimestamp()));
            while (msgList.size() > MAX) {
                msgList.remove(msgList.size() - 1);
                isLatest = false;
            }
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.onPullMsg(new ArrayList<RtQaMsg>(msgList), isLatest);
        }
    }

    /** Puts up to PAGE newer rows behind; the window's oldest rows go past MAX. */
    public synchronized void onMessageLoadMore() {
        if (dbManager != null) {
            if (msgList.isEmpty()) {
                msgList.addAll(dbManager.getLatestQaMsgsList(PAGE));
            } else {
                msgList.addAll(dbManager.queryQaMsgsLimitNext(PAGE, msgList.get(msgList.size() - 1).getTimestamp()));
            }
            while (msgList.size() > MAX) {
                msgList.remove(0);
            }
            RtQaMsg latest = dbManager.getLatestQaMsg();
            isLatest = latest == null || (!msgList.isEmpty()
                    && msgList.get(msgList.size() - 1).getTimestamp() >= latest.getTimestamp());
            if (isLatest) {
                markRead();
            }
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.onLoadMsg(new ArrayList<RtQaMsg>(msgList), isLatest);
            onQaHolderListener.onNewMsgCount(newMsgCount);
        }
    }

    /**
     * Removes a cancelled question's rows that came before now (for the viewer's own question
     * only its answered rows, as PlayerQaDataBaseManager does), and uncounts those not yet read.
     */
    public synchronized void cancelQaMsg(String questId, boolean isSelf) {
        if (dbManager == null) {
            return;
        }
        // stored timestamps may run ahead of the clock (see addQaMsgList)
        long now = Math.max(System.currentTimeMillis(), lastTimestamp);
        int unread = dbManager.queryRtQaMsgNewsByUUId(questId, isSelf, now);
        if (dbManager.removeRtQaMsgByUUID(questId, isSelf, now) <= 0) {
            return;
        }
        newMsgCount = Math.max(0, newMsgCount - Math.max(0, unread));
        Iterator<RtQaMsg> it = msgList.iterator();
        while (it.hasNext()) {
            RtQaMsg msg = it.next();
            if (questId.equals(msg.getQuestId()) && msg.getTimestamp() <= now
                    && (!isSelf || !TextUtils.isEmpty(msg.getAnswer()))) {
                it.remove();
            }
        }
        if (onQaHolderListener != null) {
            if (isSelf) {
                onQaHolderListener.onCancelSelfMsg(new ArrayList<RtQaMsg>(msgList), true);
            } else {
                onQaHolderListener.onCancelMsg(new ArrayList<RtQaMsg>(msgList), false);
            }
            onQaHolderListener.onNewMsgCount(newMsgCount);
        }
    }

    /** Empties the window (the table stays until the next manager deletes it). */
    public synchronized void clear() {
        msgList.clear();
        isLatest = true;
        newMsgCount = 0;
        if (onQaHolderListener != null) {
            onQaHolderListener.clear();
        }
    }

    public synchronized void closedb() {
        if (dbManager != null) {
            dbManager.closeDb();
        }
    }

    private void markRead() {
        newMsgCount = 0;
        if (dbManager != null && !msgList.isEmpty()) {
            dbManager.updateRtQaMsgReadFlag(msgList.get(msgList.size() - 1).getTimestamp());
        }
    }
}
