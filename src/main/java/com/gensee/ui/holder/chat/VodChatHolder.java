/*
 * Creates its own VodChatImpl and feeds it each chat batch the player reports; MsgQueue then calls
 * back with the window of rows to show. Every callback posts to the UI thread, replaces the
 * adapter data, ends any running pull, and enables pull-up only while the window is not the
 * latest. Only refreshMsg scrolls to the newest row, and only when the reader was already at the
 * bottom. Pulls map to MsgQueue's onMessageFresh and onMessageLoadMore.
 */
package com.gensee.ui.holder.chat;

import android.view.View;

import com.gensee.core.VodPlayerImp;
import com.gensee.dezhou.R;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.chat.impl.vod.VodChatAdapter;
import com.gensee.ui.holder.chat.impl.vod.VodChatImpl;
import com.gensee.ui.view.xlistview.XListView;

import java.util.List;

/**
 * Chat replay of a recording: the player's chat goes through VodChatImpl into MsgQueue, whose
 * window this list shows (pull down for older rows, pull up for newer ones).
 */
public class VodChatHolder extends BaseHolder implements VodPlayerImp.OnVodChatListener,
        MsgQueue.OnChatHolderListener, XListView.IXListViewListener {
    private XListView lvChat;
    private VodChatAdapter adapter;
    private VodChatImpl chatImpl;

    public VodChatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
        chatImpl = new VodChatImpl();
    }

    @Override
    protected void initComp(Object value) {
        lvChat = (XListView) findViewById(R.id.vod_chat_lv);
        lvChat.setEmptyView(findViewById(R.id.vod_chat_empty));
        lvChat.setPullRefreshEnable(true);
        // Pull-up starts off; showMsgs turns it on once a window arrives that is not the latest.
        lvChat.setPullLoadEnable(false);
        lvChat.setXListViewListener(this);
        adapter = new VodChatAdapter();
        lvChat.setAdapter(adapter);
        MsgQueue.getIns().setOnChatHolderListener(this);
    }

    @Override
    public void onVodChatMsg(List<ChatMsg> chatMsgs) {
        chatImpl.onVodChatMsg(chatMsgs);
    }

    private void showMsgs(final List<AbsChatMessage> list, final boolean isLatest, final boolean toBottom) {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyData(list);
                lvChat.stopRefresh();
                lvChat.stopLoadMore();
                lvChat.setPullLoadEnable(!isLatest);
                if (toBottom) {
                    // the header comes first, so the newest row is at list.size()
                    lvChat.setSelection(list.size());
                }
            }
        });
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> list, boolean isLatest) {
        // isLvBottom is read now, before the new rows are shown, so a reader who has scrolled up
        // is not pulled down.
        showMsgs(list, isLatest, isLvBottom());
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> list, boolean isLatest) {
        showMsgs(list, isLatest, false);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> list, boolean isLatest) {
        showMsgs(list, isLatest, false);
    }

    @Override
    public boolean isLvBottom() {
        int last = lvChat.getLastVisiblePosition();
        int rows = adapter.getCount();
        // last counts the header, so last >= rows means the final row is visible: with 10 rows,
        // last 10 is the bottom and last 9 is not. last < 0, when nothing is laid out, also counts
        // as the bottom.
        return rows == 0 || last < 0 || last >= rows;
    }

    @Override
    public void onRefresh() {
        MsgQueue.getIns().onMessageFresh();
    }

    @Override
    public void onLoadMore() {
        MsgQueue.getIns().onMessageLoadMore();
    }

    public void release() {
        // Clears the shared queue's rows before closing its database.
        MsgQueue.getIns().clear();
        MsgQueue.getIns().closedb();
    }
}
