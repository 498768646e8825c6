/*
 * Forwards answer-card publish, result and end events from VoteImpl to one OnCardHolderListener,
 * and drops them while none is set. Submissions are only logged by their id and are not forwarded.
 */
package com.gensee.ui.holder.card.impl;

import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.vote.VotePlayerGroup;

/**
 * 答题卡：把 VoteImpl 的答题卡事件转给 CardHolder
 */
public class CardImpl implements VoteImpl.OnCardImplListener {
    private static final String TAG = "CardImpl";
    /**
     * Only one listener is kept: setting another replaces it, and setting null stops forwarding.
     */
    private OnCardHolderListener onCardHolderListener;

    public void setOnCardHolderListener(OnCardHolderListener l) {
        this.onCardHolderListener = l;
    }

    @Override
    public void onCardPublish(VotePlayerGroup voteGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardPublish(voteGroup);
        }
    }

    @Override
    public void onCardResultPublish(VotePlayerGroup voteGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardResultPublish(voteGroup);
        }
    }

    @Override
    public void onCardSubmit(long submitId, int[] answers) {
        GenseeLog.i(TAG, "onCardSubmit submitId:" + submitId);
    }

    @Override
    public void onCardEnd() {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardEnd();
        }
    }

    public interface OnCardHolderListener {
        void onCardPublish(VotePlayerGroup voteGroup);

        void onCardEnd();

        void onCardResultPublish(VotePlayerGroup voteGroup);
    }
}
