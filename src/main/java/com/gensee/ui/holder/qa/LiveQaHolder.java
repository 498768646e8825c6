/*
 * Each QaMsgQueue or QaImpl callback wraps its payload under a MSG_ code, and onMessage applies it
 * to the list, the new-message bar or the input. Pulls and loads hand the queue work to
 * ThreadPool, and only their replies clear bRefreshing, so BaseQaHolder holds back further pulls
 * until then. notifyData jumps to the newest row when bScrollBottom is set, by sending or by
 * tapping the new-message bar, or when the list already sat at its bottom.
 */
package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The live class's QA pane (live_qa_layout): the room's questions and answers from QaMsgQueue,
 * older rows on a pull down, and the input to ask. Queue and QaImpl callbacks may come from any
 * thread; they reach the views as handler messages.
 */
public class LiveQaHolder extends BaseQaHolder implements QaImpl.OnQaMsgBottomListener {
    /**
     * The what codes for refreshMsg. Each case in onMessage casts obj to the type its callback
     * sends (a list, an Integer, a Boolean or a String), so a callback must use the code that
     * matches its payload.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_PULL = 2;
    private static final int MSG_LOAD = 3;
    private static final int MSG_CANCEL = 4;
    private static final int MSG_NEW_COUNT = 5;
    private static final int MSG_QA_ENABLE = 6;
    private static final int MSG_REPLY_SELF = 7;

    private EditText etInput;
    private View btnSend;
    private TextView tvNewMsg;
    /**
     * One-shot flag: the next notifyData scrolls to the end and clears it, whether or not the list
     * was at its bottom.
     */
    private boolean bScrollBottom;

    public LiveQaHolder(View rootView, Object value) {
        super(rootView, value);
        QaMsgQueue.getIns().setOnQaHolderListener(this);
        QaImpl qaImpl = PlayerLive.getIns().getQaImpl();
        if (qaImpl != null) {
            qaImpl.setOnQaMsgBottomListener(this);
            // The current enable state is applied right away, through the same message path as any
            // later change.
            onQaEnable(qaImpl.getQaEnable(), false);
        }
        QaMsgQueue.getIns().getMsgList();
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        lvChat.setEmptyView(findViewById(R.id.qa_live_empty_tv));
        etInput = (EditText) findViewById(R.id.qa_input_et);
        btnSend = findViewById(R.id.qa_send_btn);
        btnSend.setOnClickListener(this);
        tvNewMsg = (TextView) findViewById(R.id.qa_new_msg_tv);
        tvNewMsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qa_send_btn) {
            String text = etInput.getText().toString().trim();
            QaImpl qaImpl = PlayerLive.getIns().getQaImpl();
            // Blank or whitespace-only text is dropped silently, and so is a send before QaImpl
            // exists.
            if (text.length() == 0 || qaImpl == null) {
                return;
            }
            if (!qaImpl.getQaEnable()) {
                GenseeToast.showToast(getContext(), getString(R.string.qa_input_disable), true, 0, 0);
                return;
            }
            // Set before sending so that the next list update scrolls to the end.
            bScrollBottom = true;
            qaImpl.sendQaMsg(text);
            etInput.setText("");
        } else if (v.getId() == R.id.qa_new_msg_tv) {
            bScrollBottom = true;
            // The queue is asked off the UI thread; bScrollBottom makes the next list update
            // scroll to the end.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().getMsgList();
                }
            });
        }
    }

    @Override
    public void onMessage(int what, Object obj, Bundle data) {
        switch (what) {
            case MSG_REFRESH:
            case MSG_LOAD:
                // Both cases end a load, so stopLoadMore is called for either. The QALATEST flag
                // turns pull-up off once everything is loaded.
                lvChat.stopLoadMore();
                notifyData((List<RtQaMsg>) obj);
                updateXListViewUi(data.getBoolean("QALATEST"));
                bRefreshing = false;
                break;
            case MSG_PULL: {
                List<RtQaMsg> list = (List<RtQaMsg>) obj;
                // Counted before notifyData changes getCount. For example, 10 rows shown and a
                // pulled list of 25 gives 15 older rows added at the top.
                int added = list.size() - adapter.getCount();
                notifyData(list);
                updateXListViewUi(data.getBoolean("QALATEST"));
                onLvReLoad();
                if (added > 0) {
                    // keeps the row that was on top in view, just under the older ones
                    lvChat.setSelection(added);
                }
                // bRefreshing is reset only when a reply arrives here, so BaseQaHolder ignores new
                // pulls and loads until then.
                bRefreshing = false;
                break;
            }
            case MSG_CANCEL:
                // A cancel replaces the whole list but leaves the pull and load state as it is.
                notifyData((List<RtQaMsg>) obj);
                break;
            case MSG_NEW_COUNT: {
                int count = (Integer) obj;
                tvNewMsg.setText(getContext().getString(R.string.qa_new_msg, count));
                // A count of zero hides the bar; the text is still updated.
                tvNewMsg.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                break;
            }
            case MSG_QA_ENABLE: {
                boolean enable = (Boolean) obj;
                etInput.setEnabled(enable);
                btnSend.setEnabled(enable);
                // When input is disabled, the hint carries the disabled message, so the user sees
                // why input is off.
                etInput.setHint(enable ? R.string.qa_input_hint : R.string.qa_input_disable);
                break;
            }
            case MSG_REPLY_SELF:
                // obj is the user name passed to onQaReplaySelf, formatted into the string
                // resource.
                GenseeToast.showToast(getContext(), getContext().getString(R.string.qa_reply_self, obj), true, 0, 0);
                break;
            default:
                break;
        }
    }

    /** Keeps the newest row in view when the list was at its bottom (or the user sent). */
    @Override
    protected void notifyData(List<RtQaMsg> msgList) {
        // Checked before the adapter changes, because after new rows arrive the list would no
        // longer look as if it were at its bottom.
        boolean bottom = bScrollBottom || getLvBottom();
        bScrollBottom = false;
        super.notifyData(msgList);
        if (bottom) {
            // Position 0 is the XListView header, so the position equal to the list size is the
            // last row. For example, with 5 rows this selects 5.
            lvChat.setSelection(msgList.size());
        }
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool so the queue work stays off the UI thread.
                QaMsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    @Override
    public void refreshMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(MSG_REFRESH, list, isLatest);
    }

    @Override
    public void onPullMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(MSG_PULL, list, isLatest);
    }

    @Override
    public void onLoadMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(MSG_LOAD, list, isLatest);
    }

    @Override
    public void onCancelMsg(List<RtQaMsg> list, boolean isSelf) {
        // Others' cancels and the viewer's own cancels are handled alike, since one list holds all
        // the rows.
        refreshMsg(MSG_CANCEL, list, false);
    }

    @Override
    public void onCancelSelfMsg(List<RtQaMsg> list, boolean isSelf) {
        refreshMsg(MSG_CANCEL, list, false);
    }

    @Override
    public void onNewMsgCount(int msgCount) {
        refreshMsg(MSG_NEW_COUNT, msgCount, false);
    }

    @Override
    public long getSelfUserId() {
        UserInfo self = PlayerLive.getIns().getSelf();
        // Returns -1 while the self user is not known.
        return self == null ? -1 : self.getId();
    }

    @Override
    public void clear() {
        // Clearing goes through the cancel path with an empty list, which empties the adapter on
        // the view side.
        refreshMsg(MSG_CANCEL, new ArrayList<RtQaMsg>(), false);
    }

    @Override
    public void onQaEnable(boolean enable, boolean flag) {
        refreshMsg(MSG_QA_ENABLE, enable, false);
    }

    @Override
    public void onQaReplaySelf(String userName) {
        refreshMsg(MSG_REPLY_SELF, userName, false);
    }
}
