/*
 * Drives the Q&A list for recorded playback. Pages of history come from VodPlayerImp, are
 * converted in onVodQaHistory and stored in the shared QaMsgQueue. The queue calls back through
 * refreshMsg, onPullMsg and onLoadMsg, which pass codes 20000, 20004 and 20005 to refreshMsg, and
 * onMessage switches on the same codes to update the list. Paging state lives in PreferUtil:
 * VOD_QA_PAGE_INDEX holds the last page received, with a value below 1 meaning none yet.
 * VOD_QA_LOADED is true once no next page exists, and release resets both.
 */
package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.view.View;

import com.gensee.core.VodPlayerImp;
import com.gensee.dezhou.R;
import com.gensee.entity.QAMsg;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VodQaHolder extends BaseQaHolder implements QaAdapter.OnQaAdapterListener, VodPlayerImp.OnVodQaHistoryListener, QaMsgQueue.OnQaHolderListener {
    private VodPlayerImp mVodPlayerImp;
    /**
     * Starts at the holder's creation time and goes up by one for each converted history message,
     * so every message gets a distinct, increasing timestamp. For example, a holder created at T
     * gives a page of three T, T+1 and T+2, and the next page continues at T+3.
     */
    private long nTempTime = Calendar.getInstance().getTimeInMillis();

    public VodQaHolder(View v, Object playerImp) {
        super(v, playerImp);
        // QaMsgQueue is one shared instance; registering here makes its holder callbacks reach
        // this object.
        QaMsgQueue.getIns().setOnQaHolderListener(this);
        // The cast throws ClassCastException for any other player type.
        mVodPlayerImp = (VodPlayerImp) playerImp;
    }

    @Override
    public void onMessage(int what, Object obj, Bundle bundle) {
        switch (what) {
            case 20000: {
                lvChat.stopLoadMore();
                boolean isLatest = bundle.getBoolean("QALATEST");
                notifyData((List<RtQaMsg>) obj);
                // The footer is shown as fully loaded only when the queue reports the newest
                // messages and VOD_QA_LOADED says no further history page exists.
                updateXListViewUi(isLatest && PreferUtil.getIns().getBoolean("VOD_QA_LOADED"));
                bRefreshing = false;
                break;
            }
            case 20004: {
                boolean isLatest = bundle.getBoolean("QALATEST");
                updateXListViewUi(isLatest && PreferUtil.getIns().getBoolean("VOD_QA_LOADED"));
                notifyData((List<RtQaMsg>) obj);
                onLvReLoad();
                bRefreshing = false;
                break;
            }
            case 20005: {
                lvChat.stopLoadMore();
                notifyData((List<RtQaMsg>) obj);
                boolean isLatest = bundle.getBoolean("QALATEST");
                updateXListViewUi(isLatest && PreferUtil.getIns().getBoolean("VOD_QA_LOADED"));
                bRefreshing = false;
                break;
            }
            case 20009: {
                // history request failed
                lvChat.stopLoadMore();
                onLvReLoad();
                bRefreshing = false;
                boolean isLatest = bundle.getBoolean("QALATEST");
                updateXListViewUi(isLatest && PreferUtil.getIns().getBoolean("VOD_QA_LOADED"));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void initData(Object playerImp) {

    }

    @Override
    protected void initComp(Object playerImp) {
        super.initComp(playerImp);
        View emptyView = findViewById(R.id.ly_qa_empty);
        // The empty view is made visible and then handed to the list, which shows it only while
        // the adapter has no rows.
        emptyView.setVisibility(View.VISIBLE);
        lvChat.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {

    }

    public void refreshQaHistory() {
        // A page index below 1 means no history page has arrived yet (release stores -1), so page
        // 1 is requested; otherwise the queue already holds messages and is asked for them.
        if (PreferUtil.getIns().getInt("VOD_QA_PAGE_INDEX") < 1) {
            qaHistory(1);
        } else {
            QaMsgQueue.getIns().getMsgList();
        }
    }

    private void qaHistory(int pageIndex) {
        // The callback passed here handles only error codes; it reports code 20009 with no list,
        // which onMessage handles without touching the adapter.
        mVodPlayerImp.getQatHistory(pageIndex, new OnHistoryErrCodeListener() {
            @Override
            public void onErrCode(int errCode) {
                refreshMsg(20009, null, QaMsgQueue.getIns().isQaLatest());
            }
        });
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. With no page loaded it goes through refreshQaHistory,
                // which repeats the check and fetches page 1.
                if (PreferUtil.getIns().getInt("VOD_QA_PAGE_INDEX") < 1) {
                    refreshQaHistory();
                } else {
                    QaMsgQueue.getIns().onMessageFresh();
                }
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // While the queue is at the newest messages, more can only come from the player,
                // so the next page is requested unless VOD_QA_LOADED says none is left; a stored
                // index of 2 requests page 3. If history is fully loaded, nothing is requested.
                // Otherwise the queue pages through what it already holds.
                if (QaMsgQueue.getIns().isQaLatest()) {
                    if (mVodPlayerImp != null && !PreferUtil.getIns().getBoolean("VOD_QA_LOADED")) {
                        qaHistory(PreferUtil.getIns().getInt("VOD_QA_PAGE_INDEX") + 1);
                    }
                } else {
                    QaMsgQueue.getIns().onMessageLoadMore();
                }
            }
        });

    }

    @Override
    public void onVodQaHistory(List<QAMsg> qaMsgList, int pageIndex, boolean hasNextPage) {
        // Paging state is stored before conversion, so it is updated even for an empty page;
        // hasNextPage false marks history as fully loaded.
        PreferUtil.getIns().putBoolean("VOD_QA_LOADED", !hasNextPage);
        PreferUtil.getIns().putInt("VOD_QA_PAGE_INDEX", pageIndex);
        List<RtQaMsg> rtQaMsgList = new ArrayList<RtQaMsg>();
        for (QAMsg qaMsg : qaMsgList) {
            RtQaMsg rtQaMsg = new RtQaMsg();
            rtQaMsg.setAnswer(qaMsg.getAnswer());
            rtQaMsg.setAnswerId(qaMsg.getAnswerId());
            rtQaMsg.setAnswerOwner(qaMsg.getAnswerOwner());
            rtQaMsg.setAnswerTimestamp(qaMsg.getAnswerTimestamp());
            rtQaMsg.setQuestId(qaMsg.getQuestId());
            rtQaMsg.setQuestion(qaMsg.getQuestion());
            rtQaMsg.setQuestOwnerId(qaMsg.getQuestOwnerId());
            rtQaMsg.setQuestOwnerName(qaMsg.getQuestOwnerName());
            rtQaMsg.setQuestTimgstamp(qaMsg.getQuestTimgstamp());
            // The server timestamps are copied as they are, but the row timestamp comes from
            // nTempTime.
            rtQaMsg.setTimestamp(nTempTime);
            nTempTime++;
            rtQaMsgList.add(rtQaMsg);
        }
        QaMsgQueue.getIns().addQaMsgList(rtQaMsgList);
    }

    @Override
    public void clear() {

    }

    @Override
    public void refreshMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(20000, list, isLatest);
    }

    @Override
    public void onPullMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(20004, list, isLatest);
    }

    @Override
    public void onLoadMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(20005, list, isLatest);
    }

    @Override
    public void onCancelMsg(List<RtQaMsg> list, boolean isSelf) {

    }

    @Override
    public void onCancelSelfMsg(List<RtQaMsg> list, boolean isSelf) {

    }

    @Override
    public void onNewMsgCount(int msgCount) {

    }

    @Override
    public long getSelfUserId() {
        return 0;
    }

    public void release() {
        QaMsgQueue.getIns().clear();
        QaMsgQueue.getIns().closedb();
        // Resets paging so that the next refreshQaHistory starts again from page 1.
        PreferUtil.getIns().putBoolean("VOD_QA_LOADED", false);
        PreferUtil.getIns().putInt("VOD_QA_PAGE_INDEX", -1);
    }

    /**
     * Does nothing before initComp has created the adapter. The selection runs 200 ms later and
     * only if the list is at the bottom at that moment; it keeps the newest row in view (the list's
     * header makes it row msgList.size()).
     */
    @Override
    protected void notifyData(final List<RtQaMsg> msgList) {
        if (adapter != null) {
            adapter.notifyData(msgList);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLvBottom()) {
                        lvChat.setSelection(msgList.size());
                    }

                }
            }, 200);
        }
    }

}
