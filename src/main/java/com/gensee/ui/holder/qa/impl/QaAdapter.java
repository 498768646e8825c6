/*
 * Binds each RtQaMsg row of the Q&A list in one of two layouts. When the answer is empty, the row
 * shows a question-only block; otherwise it shows an answer block that also holds the question in
 * a line that can be expanded. The object implementing OnQaAdapterListener supplies the list width
 * used to decide whether that line needs an expand toggle. It also keeps each row's expanded state
 * under the answer timestamp as a string, and it is told the position and text height after a
 * toggle. Rows use the "me" string when the question owner id matches PlayerLive's current user.
 */
package com.gensee.ui.holder.qa.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.routine.UserInfo;
import com.gensee.utils.DateUtil;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.StringUtil;

public class QaAdapter extends AbstractAdapter {
    private OnQaAdapterListener onQaAdapterListener;
    /**
     * Null until createView runs; initValue dereferences it for every color it sets.
     */
    private Context context;

    /**
     * Expanded state is keyed by the answer timestamp string, so two answers with the same
     * timestamp share one state.
     */
    public interface OnQaAdapterListener {
        int getLvWidth();

        boolean isAnswerExpand(String answerId);

        void setAnswerExpand(String answerId, boolean isExpand);

        void notifyView(int position, int height);
    }

    public void setOnQaAdapterListener(OnQaAdapterListener onQaAdapterListener) {
        this.onQaAdapterListener = onQaAdapterListener;
    }

    @Override
    protected View createView(Context context) {
        this.context = context;
        // The layout id is looked up by name through ResManager, as are all view, string, color
        // and dimen ids in this file.
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("qa_item_layout"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View v) {
        return new QaViewHolder(v);
    }

    private class QaViewHolder extends AbstractViewHolder {
        private LinearLayout lyOnlyQuestion;
        private TextView tvOnlyQuestionTip;
        private TextView tvOnlyQuestionTime;
        private TextView tvOnlyQuestionContent;
        private LinearLayout lyAnswer;
        private LinearLayout lyAnswer1;
        private LinearLayout lyAnswer2;
        private TextView tvAnswerTip;
        private TextView tvAnswerTime;
        private TextView tvAnswerContent;
        private TextView tvAnswerQuestion;
        private TextView ivAnswerQuestionExpandIv;

        public QaViewHolder(View v) {
            super(v);
        }

        @Override
        public void initView(View v) {
            lyOnlyQuestion = (LinearLayout) v.findViewById(ResManager.getId("qa_only_question_ly"));
            tvOnlyQuestionTip = (TextView) v.findViewById(ResManager.getId("qa_only_question_tip_tv"));
            tvOnlyQuestionTime = (TextView) v.findViewById(ResManager.getId("qa_only_question_time_tv"));
            tvOnlyQuestionContent = (TextView) v.findViewById(ResManager.getId("qa_only_question_content_tv"));
            lyAnswer = (LinearLayout) v.findViewById(ResManager.getId("qa_answer_ly"));
            lyAnswer1 = (LinearLayout) v.findViewById(ResManager.getId("qa_answer1_ly"));
            lyAnswer2 = (LinearLayout) v.findViewById(ResManager.getId("qa_answer2_ly"));
            tvAnswerTip = (TextView) v.findViewById(ResManager.getId("qa_answer_tip_tv"));
            tvAnswerTime = (TextView) v.findViewById(ResManager.getId("qa_answer_time_tv"));
            tvAnswerContent = (TextView) v.findViewById(ResManager.getId("qa_answer_content_tv"));
            tvAnswerQuestion = (TextView) v.findViewById(ResManager.getId("qa_answer_question_content_tv"));
            ivAnswerQuestionExpandIv = (TextView) v.findViewById(ResManager.getId("qa_answer_question_expand_iv"));
        }

        private String getString(int resId) {
            // Strings are read through the row view's own context rather than the stored one.
            return lyOnlyQuestion.getContext().getResources().getString(resId);
        }

        @Override
        public void initValue(final int positon) {
            // Without a listener nothing below runs, so neither the colors nor the block
            // visibility are set for this row.
            if (null == onQaAdapterListener) {
                return;
            }

            final RtQaMsg msg = (RtQaMsg) QaAdapter.this.getItem(positon);
            String tempAnswerContent = msg.getAnswer();

            tvOnlyQuestionTime.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
            tvAnswerTime.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));

            tvOnlyQuestionTip.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_question_tip")));
            tvAnswerTip.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_question_tip")));

            tvOnlyQuestionContent.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_content")));
            tvAnswerContent.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_content")));
            tvAnswerQuestion.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_answer_question")));

            // An empty answer selects the question-only block. The other block is set GONE in each
            // branch, so a reused row never shows both.
            if (StringUtil.isEmpty(tempAnswerContent)) {
                lyOnlyQuestion.setVisibility(View.VISIBLE);
                lyAnswer.setVisibility(View.GONE);

                String sOwnerName;

                UserInfo self = PlayerLive.getIns().getSelf();
                // The owner counts as the current user only when the question owner id equals
                // PlayerLive's self id; with no self, every owner is shown by filtered name.
                if (self != null && msg.getQuestOwnerId() == self.getId()) {
                    sOwnerName = getString(ResManager.getStringId("gs_chat_me")) + " " + getString(ResManager.getStringId("qa_wen"));
                    tvOnlyQuestionTip.setText(sOwnerName);
                } else {
                    sOwnerName = GenseeUtils.filterNickName(msg.getQuestOwnerName()) + " " + getString(ResManager.getStringId("qa_wen"));
                    tvOnlyQuestionTip.setText(sOwnerName);
                }

                long sTime = msg.getQuestTimgstamp();
                // A timestamp of 0 or less shows no time. Otherwise the first 11 characters of the
                // formatted date are dropped and the rest is shown. QaImpl stores an answer time
                // of 0 s as 0 ms, so such times stay blank.
                if (sTime > 0) {
                    tvOnlyQuestionTime.setText(DateUtil.getStringDateShort(sTime).substring(11));
                } else {
                    tvOnlyQuestionTime.setText("");
                }

                tvOnlyQuestionContent.setText(msg.getQuestion());
                if (onQaAdapterListener != null) {
                }
            } else {
                lyOnlyQuestion.setVisibility(View.GONE);
                lyAnswer.setVisibility(View.VISIBLE);

                String sOwnerName = GenseeUtils.filterNickName(msg.getQuestOwnerName());
                UserInfo self = PlayerLive.getIns().getSelf();
                if (self != null && msg.getQuestOwnerId() == self.getId()) {
                    sOwnerName = getString(ResManager.getStringId("gs_chat_me"));
                }
                // The header reads answerer, reply word, then asker, where the asker becomes the
                // "me" string for the current user's own question.
                tvAnswerTip.setText(GenseeUtils.filterNickName(msg.getAnswerOwner()) + " " + getString(ResManager.getStringId("qa_reply")) + " " + sOwnerName);
                long sTime = msg.getAnswerTimestamp();
                if (sTime > 0) {
                    tvAnswerTime.setText(DateUtil.getStringDateShort(sTime).substring(11));
                } else {
                    tvAnswerTime.setText("");
                }

                tvAnswerContent.setText(msg.getAnswer());
                // The question line repeats the asker with the question word, a colon and the
                // question text, again using "me" for the current user.
                String tip = GenseeUtils.filterNickName(msg.getQuestOwnerName()) + " " + getString(ResManager.getStringId("qa_wen")) + ": " + msg.getQuestion();
                if (self != null && msg.getQuestOwnerId() == self.getId()) {
                    tip = getString(ResManager.getStringId("gs_chat_me")) + " " + getString(ResManager.getStringId("qa_wen")) + ": " + msg.getQuestion();
                }

                // show the expand toggle only when the question does not fit on one line
                float nWidth = tvAnswerQuestion.getPaint().measureText(tip);
                // The available space is the list width minus the qa_item_hor dimension on both
                // sides minus 24 px. For example, a width of 1080 and qa_item_hor of 30 px give
                // 1080 - 60 - 24 = 996, so a question measuring 1200 px gets the toggle.
                // measureText gives the width of the whole text as one line.
                int nExpect = onQaAdapterListener.getLvWidth()
                        - GenseeUtils.getActivityFromView(tvAnswerContent).getResources().getDimensionPixelSize(ResManager.getDimenId("qa_item_hor")) * 2
                        - 24;
                if (nWidth > nExpect) {
                    ivAnswerQuestionExpandIv.setVisibility(View.VISIBLE);
                } else {
                    ivAnswerQuestionExpandIv.setVisibility(View.GONE);
                }
                tvAnswerQuestion.setText(tip);

                // Rows are restored from the listener's state: collapsed rows are single-line, and
                // the toggle's selected state mirrors expansion.
                boolean isExpand = onQaAdapterListener.isAnswerExpand(msg.getAnswerTimestamp() + "");
                tvAnswerQuestion.setSingleLine(!isExpand);
                ivAnswerQuestionExpandIv.setSelected(isExpand);
                ivAnswerQuestionExpandIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State is read again at click time rather than taken from the bind. From
                        // collapsed (false), the toggle becomes selected, setSingleLine(false)
                        // lets the text wrap, and true is stored.
                        boolean isExpand = onQaAdapterListener.isAnswerExpand(msg.getAnswerTimestamp() + "");
                        ivAnswerQuestionExpandIv.setSelected(!isExpand);
                        tvAnswerQuestion.setSingleLine(isExpand);
                        onQaAdapterListener.setAnswerExpand(msg.getAnswerTimestamp() + "", !isExpand);
                        // The text has not been laid out again yet, so the height passed is the
                        // one from before the toggle.
                        onQaAdapterListener.notifyView(positon, tvAnswerQuestion.getHeight());
                    }
                });

            }

        }


    }
}
