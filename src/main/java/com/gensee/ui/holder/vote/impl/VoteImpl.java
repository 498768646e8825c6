/*
 * Receives vote events from the SDK's vote listener and splits them into two streams: groups whose
 * type is "publish_card" or "publish_cardresult" go straight to the card listener, and all other
 * groups join a first-in-first-out queue. The queue hands out one group at a time through the
 * holder listener. bNeedPop gates each hand-out: giving a group away clears it, and
 * popNextVoteGroup sets it again and hands out the next waiting group. Result events also record
 * the group id, which isVoteFinish checks. Queue changes and pops run under lock.
 */
package com.gensee.ui.holder.vote.impl;

import com.gensee.utils.GenseeLog;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

public class VoteImpl implements OnVoteListener{
    private static final String TAG = "VoteImpl";
    private OnVoteReceiverHolderListener onVoteReceiverHolderListener;
    /**
     * True while no group is out with the holder. It starts true so the first published group is
     * handed out at once.
     */
    private boolean bNeedPop = true;
    /**
     * Groups waiting to be shown, oldest at index 0. Publish and result groups share this one
     * queue.
     */
    private List<VotePlayerGroup> voteGroupList = new ArrayList<VotePlayerGroup>();
    /**
     * Ids of groups whose result has been published, one entry per id because of the contains
     * check before each add.
     */
    private List<String> haveFinishList = new ArrayList<>();
    /**
     * Held around every change to voteGroupList and bNeedPop, so adding a group and deciding
     * whether to pop it happen as one step.
     */
    private Object lock = new Object();

    /**
     * 默认可以推送第一个组
     */
    public VoteImpl() {
        bNeedPop = true;
    }

    public void setOnVoteReceiverHolderListener(OnVoteReceiverHolderListener onVoteReceiverHolderListener) {
        this.onVoteReceiverHolderListener = onVoteReceiverHolderListener;
    }

    /**
     * True only after onVotePublishResult has seen this id. Card results count too, because the id
     * is recorded before the card check.
     */
    public boolean isVoteFinish(String votId) {
        return haveFinishList.contains(votId);
    }

    /**
     * 加入待弹出队列
     * @param votePlayerGroup
     */
    private void addVoteGroup(VotePlayerGroup votePlayerGroup) {
        synchronized (lock) {
            voteGroupList.add(votePlayerGroup);
            _popVoteGroup();
        }
    }

    /**
     *  队列中有组且允许弹出时，弹出队首的组
     */
    private void _popVoteGroup() {
        // Caller must hold lock. With no holder listener set, groups stay queued until a later
        // add or popNextVoteGroup.
        int nSize = voteGroupList.size();
        if (nSize > 0 && onVoteReceiverHolderListener != null && bNeedPop) {
            dismissPopMoreWindow();
            // Takes the oldest group. For example, publishing A then B with a listener set hands
            // out A, clears bNeedPop and leaves B queued until popNextVoteGroup.
            VotePlayerGroup mVoteGroup = voteGroupList.remove(0);
            onVoteReceiverHolderListener.onPopVoteGroup(mVoteGroup);
            bNeedPop = false;
        }
    }

    /**
     * Called once the holder is done with the current group. If groups are queued, the oldest is
     * handed out now; otherwise the flag stays set, so the next added group pops on arrival.
     */
    public void popNextVoteGroup(boolean bTrue){
        synchronized (lock){
            bNeedPop = true;
            _popVoteGroup();
        }
    }

    @Override
    public void onVotePublish(VotePlayerGroup votePlayerGroup) {
        GenseeLog.i(TAG,"onVotePublish");
        if (isVoteCard(votePlayerGroup)) {
            if(onCardImplListener != null) {
                GenseeLog.i(TAG,"onVotePublish card ");
                onCardImplListener.onCardPublish(votePlayerGroup);
            }
            return;
        }

        GenseeLog.i(TAG,"onVotePublish vote");
        addVoteGroup(votePlayerGroup);
    }

    @Override
    public void onVotePublishResult(VotePlayerGroup votePlayerGroup) {
        GenseeLog.i(TAG,"onVotePublishResult");
        // The id is recorded before the card branch, so both card and vote results are marked
        // finished.
        if (!haveFinishList.contains(votePlayerGroup.getM_strId())) {
            haveFinishList.add(votePlayerGroup.getM_strId());
        }

        if (isVoteCard(votePlayerGroup)) {
            GenseeLog.i(TAG,"onVotePublishResult card result");
            if(onCardImplListener != null) {
                onCardImplListener.onCardResultPublish(votePlayerGroup);
            }
            return;
        }

        GenseeLog.i(TAG,"onVotePublishResult vote result");
        // A result group waits behind any earlier queued groups, just like a publish.
        addVoteGroup(votePlayerGroup);
    }

    @Override
    public void onVotePostUrl(String strURL, long optUser) {
    }

    @Override
    public void onVoteSubmitRet(int result) {
    }

    private void dismissPopMoreWindow() {
    }

    /**
     * Skips "text" questions and stops at the first answer marked correct in any other question.
     * An empty question list gives false.
     */
    private boolean isHaveCorrected(VotePlayerGroup mVoteGroup) {
        List<VotePlayerQuestion> questionList = mVoteGroup.getM_questions();

        boolean hasCorrect = false;
        for (VotePlayerQuestion voteQuestion : questionList) {
            if ("text".equals(voteQuestion.getM_strType())) {
                continue;
            }

            List<VotePlayerAnswer> answerList = voteQuestion.getM_answers();
            for (VotePlayerAnswer voteAnswer : answerList) {
                if (voteAnswer.isM_bCorrect()) {
                    hasCorrect = true;
                    break;
                }
            }

            if (hasCorrect) {
                break;
            }
        }
        return hasCorrect;
    }

    public interface OnVoteReceiverHolderListener {
        void onPopVoteGroup(VotePlayerGroup mVoteGroup);
    }

    // =========================== card ================================
    private OnCardImplListener onCardImplListener;
    /**
     * Of these callbacks, this class itself only calls onCardPublish and onCardResultPublish.
     */
    public interface OnCardImplListener {
        void onCardPublish(VotePlayerGroup voteGroup);

        void onCardResultPublish(VotePlayerGroup voteGroup);

        void onCardSubmit(long submitId, int[] answers);

        void onCardEnd();
        
    }

    public void setOnCardImplListener(OnCardImplListener onCardImplListener) {
        this.onCardImplListener = onCardImplListener;
    }

    /**
     * A null group is not a card. Only the two exact type strings match.
     */
    private static boolean isVoteCard(VotePlayerGroup voteGroup) {
        if (voteGroup != null) {
            String voteType = voteGroup.getVoteType();
            if ("publish_card".equals(voteType)
                    || "publish_cardresult".equals(voteType)) {
                return true;
            }
        }

        return false;
    }
}
