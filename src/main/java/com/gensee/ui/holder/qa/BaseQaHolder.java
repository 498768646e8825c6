package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.dezhou.R;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.ui.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A QA list (XListView qa_lv) drawn by a QaAdapter and fed by QaMsgQueue: a pull down asks
 * refresh() for older rows, a pull up asks loadMore() for newer ones, one at a time (bRefreshing).
 * One list here: the viewer's own questions are not listed apart.
 */
public abstract class BaseQaHolder extends BaseHolder implements XListView.IXListViewListener,
        QaAdapter.OnQaAdapterListener, QaMsgQueue.OnQaHolderListener {
    protected XListView lvChat;
    protected QaAdapter adapter;
    protected boolean bRefreshing;
    private Map<String, Boolean> answerExpandMap = new HashMap<String, Boolean>();

    public BaseQaHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        lvChat = (XListView) findViewById(R.id.qa_lv);
        lvChat.setPullRefreshEnable(true);
        lvChat.setPullLoadEnable(false);
        lvChat.setXListViewListener(this);
        adapter = new QaAdapter();
        lvChat.setAdapter(adapter);
        adapter.setOnQaAdapterListener(this);
    }

    protected abstract void refresh();

    protected abstract void loadMore();

    @Override
    public void onRefresh() {
        if (bRefreshing) {
            lvChat.stopRefresh();
            return;
        }
        bRefreshing = true;
        refresh();
    }

    @Override
    public void onLoadMore() {
        if (bRefreshing) {
            lvChat.stopLoadMore();
            return;
        }
        bRefreshing = true;
        loadMore();
    }

    protected void notifyData(List<RtQaMsg> list) {
        if (adapter != null) {
            adapter.notifyData(list);
        }
    }

    /** Pull up stays on while there is more to load. */
    protected void updateXListViewUi(boolean allLoaded) {
        lvChat.setPullLoadEnable(!allLoaded);
    }

    protected void onLvReLoad() {
        lvChat.stopRefresh();
    }

    /** True when the last row shows, or the list is empty or not laid out yet. */
    public boolean getLvBottom() {
        int last = lvChat.getLastVisiblePosition();
        int rows = adapter == null ? 0 : adapter.getCount();
        // the header comes before the rows, the footer after them
        return rows == 0 || last < 0 || last >= rows;
    }

    /**
     * isLatest travels under "QALATEST", the key onMessage reads back.
     */
    protected void refreshMsg(int refreshType, Object obj, boolean isLatest) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = refreshType;
        Bundle data = new Bundle();
        data.putBoolean("QALATEST", isLatest);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    public void refreshSelfMsg(List<RtQaMsg> list, boolean isLatest) {

    }

    @Override
    public void onPullSelfMsg(List<RtQaMsg> list, boolean isLatest) {

    }

    @Override
    public void onLoadSelfMsg(List<RtQaMsg> list, boolean isLatest) {

    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public boolean isSelfLvBottom() {
        return false;
    }

    @Override
    public int getLvWidth() {
        return lvChat.getWidth();
    }

    /**
     * A missing key counts as collapsed. This also avoids unboxing a null.
     */
    @Override
    public boolean isAnswerExpand(String answerId) {
        return answerExpandMap.get(answerId) == null ? false : answerExpandMap.get(answerId);
    }

    @Override
    public void setAnswerExpand(String answerId, boolean isExpand) {
        answerExpandMap.put(answerId, isExpand);
    }

    /**
     * Scrolls only when the toggled row sits just above the last visible position.
     */
    @Override
    public void notifyView(final int position, final int nHeight) {

        if (position + 1 == lvChat.getLastVisiblePosition()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChat.smoothScrollByOffset(nHeight);
                }
            }, 200);
        }
    }
}
