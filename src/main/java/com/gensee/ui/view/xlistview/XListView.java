/*
 * Adds one text row above the list items and one below, and turns finger-up gestures and footer
 * taps into refresh or load-more calls on the listener. bRefreshing and bLoading make each request
 * one-shot: another pull does nothing until the caller reports completion. The enable flags switch
 * either gesture off, which also ends any pending state.
 */
package com.gensee.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.dezhou.R;

/**
 * A ListView with a header (always position 0) and a footer. Pulling down at the top asks the
 * listener to refresh, pulling up at the bottom (or tapping the footer) asks it to load more,
 * each while enabled; the header or footer shows the state until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
    /**
     * Pull threshold in dp; onTouchEvent converts it to pixels with the screen density.
     */
    private static final int PULL_DISTANCE = 60;

    private IXListViewListener mListener;
    private TextView tvHeader;
    private TextView tvFooter;
    private boolean bPullRefresh = true;
    private boolean bPullLoad = true;
    private boolean bRefreshing;
    private boolean bLoading;
    /**
     * Raw Y of the last ACTION_DOWN, or -1 when none is pending, so an up without a down counts as
     * no movement.
     */
    private float downY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        tvHeader = newStateView(context, R.string.qa_xlistview_refreshing);
        tvFooter = newStateView(context, R.string.qa_xlistview_load_more);
        tvFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Each text view is wrapped in a LinearLayout so it can be hidden while its list row
        // stays; passing false makes the rows unselectable. Both rows are counted by getCount,
        // which onTouchEvent relies on.
        addHeaderView(wrap(context, tvHeader), null, false);
        addFooterView(wrap(context, tvFooter), null, false);
        // The header shows only while refreshing; the footer stays visible unless load-more is
        // disabled.
        tvHeader.setVisibility(View.GONE);
    }

    private TextView newStateView(Context context, int textId) {
        TextView tv = new TextView(context);
        tv.setText(textId);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    private View wrap(Context context, View v) {
        LinearLayout ly = new LinearLayout(context);
        ly.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return ly;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        bPullRefresh = enable;
        // Turning refresh off also ends any refresh in progress and hides the header.
        if (!enable) {
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        bPullLoad = enable;
        if (!enable) {
            // Turning load-more off drops the loading state. The idle text is restored either way,
            // so re-enabling never shows the loading text.
            bLoading = false;
        }
        tvFooter.setText(R.string.qa_xlistview_load_more);
        tvFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        bRefreshing = false;
        tvHeader.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        bLoading = false;
        tvFooter.setText(R.string.qa_xlistview_load_more);
    }

    /** The same as a pull down at the top. */
    public void startRefresh() {
        // Ignored while disabled or already refreshing, so repeated pulls before stopRefresh call
        // onRefresh only once.
        if (!bPullRefresh || bRefreshing) {
            return;
        }
        bRefreshing = true;
        tvHeader.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /** The same as a pull up at the bottom. */
    public void startLoadMore() {
        // The same guard for load-more: a footer tap during a load is ignored.
        if (!bPullLoad || bLoading) {
            return;
        }
        bLoading = true;
        tvFooter.setText(R.string.qa_xlistview_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Positive dy means the finger moved down. At density 2 the threshold is 120 px:
                // down at 300 and up at 450 gives dy 150 and, with the header row first visible, a
                // refresh. Up at 150 instead gives -150 and, with the footer row visible, a
                // load-more.
                float dy = downY < 0 ? 0 : ev.getRawY() - downY;
                downY = -1;
                float distance = PULL_DISTANCE * getResources().getDisplayMetrics().density;
                if (dy > distance && getFirstVisiblePosition() == 0) {
                    startRefresh();
                } else if (-dy > distance && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // The event always goes on to ListView, so scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }
}
