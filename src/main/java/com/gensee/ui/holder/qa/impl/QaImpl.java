/*
 * Turns the SDK's Q&A callbacks into entries for the shared QaMsgQueue. onQa passes everything to
 * addMsg, which either cancels a question on a pool thread or builds an RtQaMsg and hands it to
 * the inherited addMsg. Two flags gate sending. A room mute stops sendQaMsg entirely and is
 * reported to OnQaMsgBottomListener, while a personal mute makes a sent question only get added
 * locally. release empties the queue and closes its database.
 */
package com.gensee.ui.holder.qa.impl;

import android.text.TextUtils;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.OnQaListener;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class QaImpl extends AbstractQaImpl implements OnQaListener {
    private static final String TAG = "QaImpl";
    /**
     * Both flags start true and are AtomicBoolean, so a write made on one thread is seen by reads
     * on another.
     */
    private AtomicBoolean isQaEnalbe = new AtomicBoolean(true);
    private AtomicBoolean selfQaEnable = new AtomicBoolean(true);
    private OnQaMsgBottomListener onQaMsgBottomListener;

    public boolean getQaEnable() {
        return isQaEnalbe.get();
    }

    public void setOnQaMsgBottomListener(OnQaMsgBottomListener onQaMsgBottomListener) {
        this.onQaMsgBottomListener = onQaMsgBottomListener;
    }

    @Override
    public void onQa(String questionId, String question, String questionOwner, String answerId, String answer, String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean isCancel) {
        GenseeLog.i(TAG, "onQa() called with: questionId = [" + questionId + "], question = [" + question + "], questionOwner = [" + questionOwner + "], answerId = [" + answerId + "], answer = [" + answer + "], answerOwner = [" + answerOwner + "], questionTime = [" + questionTime + "], answerTime = [" + answerTime + "], qaOwnerId = [" + qaOwnerId + "], isCancel = [" + isCancel + "]");
        addMsg(questionId, question, questionOwner, answerId, answer, answerOwner, questionTime, answerTime, qaOwnerId, isCancel);
    }

    @Override
    public void onQaMute(boolean b) {
        GenseeLog.i(TAG, "onQaMute b:" + b);
        selfQaEnable.set(!b);
    }

    @Override
    public void onRoomMute(boolean b) {
        GenseeLog.i(TAG, "onRoomMute b:" + b);
        isQaEnalbe.set(!b);
        if (null != onQaMsgBottomListener) {
            // The listener receives the new enabled state; the second argument is always true from
            // this call.
            onQaMsgBottomListener.onQaEnable(!b, true);
        }
    }

    public void addMsg(String questionId, String question, String questionOwner, String answerId, String answer, String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean isCancel) {
        UserInfo self = PlayerLive.getIns().getSelf();
        if (isCancel) {
            // With no self, every cancel is treated as someone else's.
            final boolean isSelf = null != self && qaOwnerId == self.getUserId();
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().cancelQaMsg(questionId, isSelf);
                }
            });
        } else {
            RtQaMsg msg = new RtQaMsg();
            msg.setAnswer(answer);
            msg.setAnswerId(answerId);
            msg.setAnswerOwner(answerOwner);
            // The SDK's times are in seconds; RtQaMsg keeps ms, as QaAdapter formats them.
            msg.setAnswerTimestamp(answerTime * 1000L);
            msg.setQuestId(questionId);
            msg.setQuestion(question);
            msg.setQuestOwnerId(qaOwnerId);
            msg.setQuestOwnerName(questionOwner);
            // The 1000L makes the product a long. An int product would overflow past 2,147,483 s,
            // since 2,147,484 × 1000 exceeds Integer.MAX_VALUE.
            msg.setQuestTimgstamp(questionTime * 1000L);
            // The row timestamp is the local arrival time, not a time from the SDK.
            msg.setTimestamp(Calendar.getInstance().getTimeInMillis());

            addMsg(msg);
            // Only the current user's own question with a non-empty answer triggers
            // onQaReplaySelf, which is passed the answerer's name.
            if (onQaMsgBottomListener != null && null != questionOwner && self != null && qaOwnerId == self.getId()) {
                if (!TextUtils.isEmpty(answer)) {
                    onQaMsgBottomListener.onQaReplaySelf(answerOwner);
                }
            }
        }


    }

    public void sendQaMsg(String msg) {
        // While the room is muted, the text is dropped without any notice.
        if (!isQaEnalbe.get()) {
            return;
        }

        if (selfQaEnable.get()) {
            PlayerLive.getIns().sendQaMsg(this, msg);
        } else {
            // When personally muted, nothing is sent. The question is added locally with a random
            // id ending in _self, empty answer fields and answer time 0, so onQaReplaySelf does
            // not fire and QaAdapter shows no answer time. Without a self, the owner name is empty
            // and the owner id is -1.
            UserInfo self = PlayerLive.getIns().getSelf();
            String questId = UUID.randomUUID().toString() + "_self";
            // The question time is in seconds, the SDK's unit; a cast of the ms value overflowed int.
            addMsg(questId, msg, self == null ? "" : self.getName(), "", "", "", (int) (Calendar.getInstance().getTimeInMillis() / 1000),
                    0, self == null ? -1 : self.getId(), false);
        }
    }

    @Override
    public void release() {
        QaMsgQueue.getIns().clear();
        QaMsgQueue.getIns().closedb();
    }

    public interface OnQaMsgBottomListener {
        void onQaEnable(boolean enable, boolean flag);

        void onQaReplaySelf(String userName);
    }
}
