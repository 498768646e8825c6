package com.gensee.ui.holder.qa;

import android.view.View;

import com.gensee.dezhou.R;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.ui.view.xlistview.XListView;

import java.util.List;

/**
 * A QA list (XListView qa_lv) drawn by a QaAdapter: a pull down asks refresh() for older rows,
 * a pull up asks loadMore() for newer ones, one at a time (bRefreshing).
 */
public abstract class BaseQaHolder extends BaseHolder implements XListView.IXListViewListener {
    protected XListView lvChat;
    protected QaAdapter adapter;
    protected boolean bRefreshing;

    public BaseQaHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        lvChat = (XListView) findViewById(R.id.qa_lv);
        lvChat.setPullRefreshEnable(true);
        lvChat.setPullLoadEnable(false);
        lvChat.setXListViewListener(this);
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
}
