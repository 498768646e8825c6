/*
 * Builds the vote panel's content from a VotePlayerGroup each time VoteImpl pops one: a title,
 * then for each question either result rows or input widgets. Input widgets are kept in lists
 * parallel to the answers and questions they edit, so submit can copy checks and text back into
 * the group by index before PlayerLive sends it. Submit and close both hide the panel, drop the
 * group and ask VoteImpl for the next one.
 */
package com.gensee.ui.holder.vote;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.utils.ResManager;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票面板：一次显示一个投票组（单选、多选、问答），提交或关闭后弹出下一个；结果显示各选项人数
 */
public class VoteHolder extends BaseHolder implements VoteImpl.OnVoteReceiverHolderListener {
    private VoteImpl voteImpl;
    private TextView tvTitle;
    private LinearLayout lyQuestions;
    private View btnSubmit;
    private VotePlayerGroup voteGroup;
    /**
     * choiceViews and choiceAnswers grow together, so index i in one always matches index i in the
     * other. textViews and textQuestions follow the same rule.
     */
    private final List<CompoundButton> choiceViews = new ArrayList<CompoundButton>();
    private final List<VotePlayerAnswer> choiceAnswers = new ArrayList<VotePlayerAnswer>();
    private final List<EditText> textViews = new ArrayList<EditText>();
    private final List<VotePlayerQuestion> textQuestions = new ArrayList<VotePlayerQuestion>();

    public VoteHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
        voteImpl = (VoteImpl) value;
    }

    @Override
    protected void initComp(Object value) {
        tvTitle = (TextView) findViewById(ResManager.getId("vote_title_tv"));
        lyQuestions = (LinearLayout) findViewById(ResManager.getId("vote_questions_ly"));
        btnSubmit = findViewById(ResManager.getId("vote_submit_btn"));
        btnSubmit.setOnClickListener(this);
        findViewById(ResManager.getId("vote_close_iv")).setOnClickListener(this);
        voteImpl.setOnVoteReceiverHolderListener(this);
        // The panel stays hidden until the first group arrives.
        show(false);
    }

    @Override
    public void onPopVoteGroup(final VotePlayerGroup group) {
        // Posted so that showGroup touches the views on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                showGroup(group);
            }
        });
    }

    private boolean isResult(VotePlayerGroup group) {
        return "publish_result".equals(group.getVoteType());
    }

    private void showGroup(VotePlayerGroup group) {
        voteGroup = group;
        boolean result = isResult(group);
        tvTitle.setText(group.getM_strText());
        // Old widgets and their parallel lists are cleared together; otherwise submit would write
        // into the answers of an earlier group.
        lyQuestions.removeAllViews();
        choiceViews.clear();
        choiceAnswers.clear();
        textViews.clear();
        textQuestions.clear();
        for (VotePlayerQuestion q : group.getM_questions()) {
            TextView tvQ = new TextView(getContext());
            tvQ.setText(q.getM_strText());
            lyQuestions.addView(tvQ);
            if (result) {
                addResult(q);
            } else if ("text".equals(q.getM_strType())) {
                EditText et = new EditText(getContext());
                lyQuestions.addView(et);
                textViews.add(et);
                textQuestions.add(q);
            } else if ("single".equals(q.getM_strType())) {
                RadioGroup rg = new RadioGroup(getContext());
                for (VotePlayerAnswer a : q.getM_answers()) {
                    RadioButton rb = new RadioButton(getContext());
                    rb.setText(a.getM_strText());
                    rg.addView(rb);
                    choiceViews.add(rb);
                    choiceAnswers.add(a);
                }
                lyQuestions.addView(rg);
            } else {
                for (VotePlayerAnswer a : q.getM_answers()) {
                    CheckBox cb = new CheckBox(getContext());
                    cb.setText(a.getM_strText());
                    lyQuestions.addView(cb);
                    choiceViews.add(cb);
                    choiceAnswers.add(a);
                }
            }
        }
        // A result, or a group VoteImpl reports as finished, shows no submit button, so the panel
        // can only be closed.
        btnSubmit.setVisibility(result || voteImpl.isVoteFinish(group.getM_strId()) ? View.GONE : View.VISIBLE);
        show(true);
    }

    private void addResult(VotePlayerQuestion q) {
        int total = q.getTotal();
        for (VotePlayerAnswer a : q.getM_answers()) {
            TextView tv = new TextView(getContext());
            // Integer division rounds down: 7 of 30 votes gives 700 / 30 = 23%. A zero total shows
            // 0% instead of dividing by zero.
            int percent = total <= 0 ? 0 : a.getTotal() * 100 / total;
            tv.setText(a.getM_strText() + "  " + a.getTotal() + " (" + percent + "%)");
            lyQuestions.addView(tv);
            VoteProgressBar pb = new VoteProgressBar(getContext());
            // With no votes the bar's max falls back to 100, so every bar, at progress 0, shows
            // empty.
            pb.setMax(total > 0 ? total : 100);
            pb.setProgress(a.getTotal());
            lyQuestions.addView(pb);
        }
    }

    private void submit() {
        for (int i = 0; i < choiceViews.size(); i++) {
            // Every choice answer is written, the unchecked ones as false, so a value set earlier
            // does not survive into the submit.
            choiceAnswers.get(i).setM_bChoose(choiceViews.get(i).isChecked());
        }
        for (int i = 0; i < textViews.size(); i++) {
            textQuestions.get(i).setM_strAnswer(textViews.get(i).getText().toString());
        }
        PlayerLive.getIns().voteSubmit(voteGroup);
        close();
    }

    private void close() {
        show(false);
        voteGroup = null;
        voteImpl.popNextVoteGroup(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("vote_submit_btn")) {
            submit();
        } else if (v.getId() == ResManager.getId("vote_close_iv")) {
            close();
        }
    }
}
