/*
 * Drives an answer-card panel: when a card is published it builds tappable options from the first
 * question of a vote group, tracks the chosen ones and submits them, and when results arrive it
 * swaps to a result view showing the user's answer, the correct options, a right/wrong tip and
 * per-option counts. CardImpl calls back through OnCardHolderListener, and each callback wraps the
 * matching private method in a Runnable passed to post. selectItemList holds 1-based option ids
 * and is shared by the option taps, commit and the result view. bHaveCommited tells the result
 * view whether those ids were actually submitted. cardPublish must run before commit, because
 * commit reads the vote group that cardPublish stores.
 */
package com.gensee.ui.holder.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

public class CardHolder extends BaseHolder implements CardImpl.OnCardHolderListener {

    private static final String TAG = "CardHolder";
    /**
     * Set by commit and reset by cardPublish; cardResultPublish reads it to decide whether the
     * current selections count as the user's answer.
     */
    private boolean bHaveCommited = false;
    /**
     * The value passed to the constructor; it must be a CardImpl or the cast there throws
     * ClassCastException.
     */
    private CardImpl cardImpl;
    private LinearLayout lyCardResult;
    /**
     * Optional view supplied from outside; every use checks it for null, so the holder works
     * without it.
     */
    private TextView tvCardExpand;
    private LinearLayout lyCardResultOptions;
    private TextView tvCardResultTeach;
    private TextView tvCardResultMy;
    private TextView tvCardAllSubmitted;
    private LinearLayout lyCardResultTeach;
    private ImageView ivCardResultCount;
    private TextView tvCardResultTip;
    private LinearLayout lyCareResultTip;
    /**
     * 1-based option ids (first option is 1), matching the tags set on the option views and the
     * index + 1 used in commit and the result checks.
     */
    private List<Integer> selectItemList;
    /**
     * Taken from the first question's type string; only the exact value "single" makes it true,
     * and any other type is treated as multiple choice.
     */
    private boolean isSingleType;
    private LinearLayout lyCardPublish;
    private LinearLayout lyCardPublishOption;
    private Button btnCardCommit;
    private ImageView ivClose;
    private ImageView ivSojin;
    private ImageView ivCardResultTeach;
    private ImageView ivCardResultMy;
    /**
     * Stored by both cardPublish and cardResultPublish; commit submits whichever group was stored
     * last.
     */
    private VotePlayerGroup votePlayerGroup;

    /**
     * Registers this holder as the card listener so that publish, end and result events reach it,
     * then creates the empty selection list.
     */
    public CardHolder(View rootView, Object value) {
        super(rootView, value);
        cardImpl = (CardImpl) value;
        cardImpl.setOnCardHolderListener(this);
        selectItemList = new ArrayList<Integer>();
    }

    /**
     * Clicking this view hides it and shows rootView again, undoing what sojin does.
     */
    public void setTvCardExpand(TextView tvCardExpand) {
        this.tvCardExpand = tvCardExpand;
        if (this.tvCardExpand != null) {
            this.tvCardExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardHolder.this.tvCardExpand.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The three clickable views are told apart by resource ids looked up by name through
     * ResManager; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("card_publish_commit_btn")) {
            commit();
        } else if (v.getId() == ResManager.getId("card_page_close_iv")) {
            close();
        } else if (v.getId() == ResManager.getId("card_page_suojin_iv")) {
            sojin();
        }
    }

    /**
     * Shows the external expand view, if one was given, before hiding the panel, so the user can
     * reopen the card from it.
     */
    private void sojin() {
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.VISIBLE);
        }
        close();
    }

    private void close() {
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object value) {
    }

    /**
     * Binds every view by resource name and sets this holder as click listener on the close, sojin
     * and commit views; it must run before any publish or result callback, since those methods use
     * these fields without null checks.
     */
    @Override
    protected void initComp(Object value) {
        ivClose = (ImageView) findViewById(ResManager.getId("card_page_close_iv"));
        ivClose.setOnClickListener(this);
        ivSojin = (ImageView) findViewById(ResManager.getId("card_page_suojin_iv"));
        ivSojin.setOnClickListener(this);

        lyCardPublish = (LinearLayout) findViewById(ResManager.getId("card_publish_ly"));
        lyCardPublishOption = (LinearLayout) findViewById(ResManager.getId("card_publish_option_ly"));
        btnCardCommit = (Button) findViewById(ResManager.getId("card_publish_commit_btn"));
        btnCardCommit.setOnClickListener(this);

        lyCardResult = (LinearLayout) findViewById(ResManager.getId("card_result_publish_ly"));
        lyCardResultOptions = (LinearLayout) findViewById(ResManager.getId("card_result_publish_options_ly"));
        tvCardResultTeach = (TextView) findViewById(ResManager.getId("card_result_publish_teach_tv"));
        ivCardResultTeach = (ImageView) findViewById(ResManager.getId("card_result_publish_teach_iv"));
        lyCardResultTeach = (LinearLayout) findViewById(ResManager.getId("card_result_publish_teach_ly"));
        tvCardResultMy = (TextView) findViewById(ResManager.getId("card_result_publish_my_tv"));
        ivCardResultMy = (ImageView) findViewById(ResManager.getId("card_result_publish_my_iv"));
        tvCardAllSubmitted = (TextView) findViewById(ResManager.getId("card_result_publish_total_tv"));
        ivCardResultCount = (ImageView) findViewById(ResManager.getId("card_result_publish_bottom_iv"));
        tvCardResultTip = (TextView) findViewById(ResManager.getId("card_result_publish_bottom_tv"));
        lyCareResultTip = (LinearLayout) findViewById(ResManager.getId("card_result_publish_bottom_tip_ly"));
    }

    /**
     * Uses only the first question of the group and overwrites the choose flag of each of its
     * answers. Example: with 4 answers and selections [1, 3], answers 0 and 2 become chosen and
     * answers 1 and 3 become unchosen.
     */
    private void commit() {
        // Mark each answer as chosen when its 1-based index was selected
        List<VotePlayerAnswer> answerList = votePlayerGroup.getM_questions().get(0).getM_answers();
        for (int j = 0; j < answerList.size(); j++) {
            boolean isChoosed = false;
            for (int k = 0; k < selectItemList.size(); k++) {
                // The Integer from the list is unboxed for this comparison, so values are compared
                // rather than object identity.
                if (selectItemList.get(k) == j + 1) {
                    isChoosed = true;
                    break;
                }
            }
            answerList.get(j).setM_bChoose(isChoosed);
        }
        // Set before submitting so that a later result view shows these selections as the user's
        // answer.
        bHaveCommited = true;
        PlayerLive.getIns().voteSubmit(votePlayerGroup);
        close();
    }

    /**
     * Single-choice replaces the selection with the tapped id; multiple-choice toggles it.
     * Afterwards every option view is re-marked from the list, so views and list stay in step.
     */
    private void cardOptionsSelect(int itemId) {
        int nCount = lyCardPublishOption.getChildCount();
        if (isSingleType) {
            selectItemList.clear();
            selectItemList.add(itemId);
        } else {
            if (selectItemList.contains(itemId)) {
                // Boxing to Integer makes this remove by value; remove(int) would remove by
                // position instead, e.g. id 3 in [1, 3] would point past the end.
                selectItemList.remove(Integer.valueOf(itemId));
            } else {
                selectItemList.add(itemId);
            }
        }
        for (int i = 0; i < nCount; i++) {
            TextView tv = (TextView) lyCardPublishOption.getChildAt(i);
            // The tags are boxed Integers set in cardPublish, so contains matches them by value
            // against the stored ids.
            if (selectItemList.contains(tv.getTag())) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }
        checkCommitStatus();
    }

    /**
     * Hides both the panel and the expand view, so the user cannot reopen the card once it has
     * ended.
     */
    private void cardEnd() {
        close();
        if (tvCardExpand != null) tvCardExpand.setVisibility(View.GONE);
    }

    /**
     * An empty selection dims the button background (alpha 100 of 255) and disables it, so nothing
     * can be submitted without a choice.
     */
    private void checkCommitStatus() {
        if (selectItemList.isEmpty()) {
            btnCardCommit.getBackground().setAlpha(100);
            btnCardCommit.setEnabled(false);
        } else {
            btnCardCommit.getBackground().setAlpha(255);
            btnCardCommit.setEnabled(true);
        }
    }

    /**
     * Resets the selection and commit flag, switches the panel to publish mode and rebuilds the
     * options. A single-choice question with exactly two answers uses a two-button judgment
     * layout; every other case gets one lettered view per answer.
     */
    private void cardPublish(final VotePlayerGroup votePlayerGroup) {
        this.votePlayerGroup = votePlayerGroup;
        isSingleType = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        int nSize = votePlayerGroup.getM_questions().get(0).getM_answers().size();
        GenseeLog.i("cardPublish isSingleType:" + isSingleType + ",nSize:" + nSize);
        List<VotePlayerAnswer> answerList = votePlayerGroup.getM_questions().get(0).getM_answers();
        // Ids run 1..n, e.g. 3 answers give {1, 2, 3}; the same numbering is assumed in commit and
        // the result view.
        int[] itemIds = new int[answerList.size()];
        for (int i = 0; i < answerList.size(); i++) {
            itemIds[i] = i + 1;
        }
        bHaveCommited = false;
        selectItemList.clear();
        checkCommitStatus();
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        lyCardPublish.setVisibility(View.VISIBLE);
        lyCardResult.setVisibility(View.GONE);
        // In publish mode only the sojin icon is shown; result mode shows the close icon instead.
        ivClose.setVisibility(View.GONE);
        ivSojin.setVisibility(View.VISIBLE);
        // Clears the options of the previous card, so a new publish never stacks option views on
        // top of old ones.
        lyCardPublishOption.removeAllViews();
        if (isSingleType && nSize == 2) {
            View view = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_single_judgment_layout"), null);
            final TextView tvSuccess = (TextView) view.findViewById(ResManager.getId("card_judgment_sure_tv"));
            final TextView tvError = (TextView) view.findViewById(ResManager.getId("card_judgment_error_tv"));
            // Only reached when nSize is 2, so itemIds has exactly the two entries read here.
            final int itemId = itemIds[0];
            final int itemId1 = itemIds[1];
            tvSuccess.setTag(itemId);
            tvError.setTag(itemId1);
            tvSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this button and always unselects the other one, so at most one of
                    // the two ids is ever in the list.
                    tvSuccess.setSelected(!tvSuccess.isSelected());
                    tvError.setSelected(false);
                    selectItemList.clear();
                    // A second tap unselects on screen, so the id must leave the list too.
                    if (tvSuccess.isSelected()) selectItemList.add(itemId);
                    checkCommitStatus();
                }
            });
            // Mirrors the first button's handler for the second id, clearing the list first so it
            // never holds both ids.
            tvError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemList.clear();
                    tvError.setSelected(!tvError.isSelected());
                    if (tvError.isSelected()) selectItemList.add(itemId1);
                    tvSuccess.setSelected(false);
                    checkCommitStatus();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lyCardPublishOption.addView(view, lp);
        } else {
            // 65 is the character code of 'A', so the loop labels options A, B, C and so on by
            // position.
            int nValue = 65;
            int i = 0;
            for (final int itemId : itemIds) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_publish_tv"), null);
                tv.setBackgroundResource(isSingleType ? ResManager.getDrawableId("selector_card_single_iv") : ResManager.getDrawableId("selector_card_multi_iv"));
                tv.setTag(itemId);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Example: the third option has i = 2, giving (char) 67, which is "C".
                tv.setText((char) (nValue + i) + "");
                // Only options after the first get the left margin, so the spacing falls between
                // options and not before the first one.
                if (i > 0) {
                    lp.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_publish_option_item"));
                }
                lyCardPublishOption.addView(tv, lp);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardOptionsSelect(itemId);
                    }
                });
                i++;
            }
        }
    }

    /**
     * The three listener callbacks only wrap work in a Runnable for post; the view changes happen
     * in the private methods when that Runnable runs.
     */
    @Override
    public void onCardPublish(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                cardPublish(votePlayerGroup);
            }
        });
    }

    @Override
    public void onCardEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                cardEnd();
            }
        });
    }

    @Override
    public void onCardResultPublish(final VotePlayerGroup votePlayerGroup) {
        post(new Runnable() {
            @Override
            public void run() {
                cardResultPublish(votePlayerGroup);
            }
        });
    }

    /**
     * Switches the panel to result mode for the first question and builds the user's answer line,
     * the correct-answer line, the right/wrong tip and one row per option with a progress bar and
     * count.
     */
    private void cardResultPublish(final VotePlayerGroup votePlayerGroup) {
        this.votePlayerGroup = votePlayerGroup;
        boolean isSingle = "single".equals(votePlayerGroup.getM_questions().get(0).getM_strType());
        int totalSubmitted = votePlayerGroup.getM_questions().get(0).getTotal();
        // Both arrays are indexed by 0-based answer position: itemSubmitted holds each answer's
        // total and itemOptions holds 1 for a correct answer and 0 otherwise.
        int[] itemSubmitted = new int[votePlayerGroup.getM_questions().get(0).getM_answers().size()];
        int[] itemOptions = new int[votePlayerGroup.getM_questions().get(0).getM_answers().size()];
        for (int i = 0; i < itemSubmitted.length; i++) {
            List<VotePlayerAnswer> answerList = votePlayerGroup.getM_questions().get(0).getM_answers();
            itemSubmitted[i] = answerList.get(i).getTotal();
            itemOptions[i] = answerList.get(i).isM_bCorrect() ? 1 : 0;
        }

        GenseeLog.i(TAG, "isSingle:" + isSingle + ",totalSubmitted:" + totalSubmitted
                + ",selectItemList:" + selectItemList);

        for (int i = 0; i < itemSubmitted.length; i++) {
            GenseeLog.i(TAG, "itemSubmitted[" + i + "]:" + itemSubmitted[i]);
        }

        for (int i = 0; i < itemOptions.length; i++) {
            GenseeLog.i(TAG, "itemOptions[" + i + "]:" + itemOptions[i]);
        }

        // Options tapped but never submitted are dropped here, so they are not shown as the user's
        // answer.
        if (!bHaveCommited)
            selectItemList.clear();
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        lyCardPublish.setVisibility(View.GONE);
        lyCardResult.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        ivSojin.setVisibility(View.GONE);
        if (tvCardExpand != null) tvCardExpand.setVisibility(View.GONE);
        int nOptionsSize = itemOptions.length;
        int nValue = 65;
        tvCardAllSubmitted.setText(String.format(getString(ResManager.getStringId("card_attent_count")), totalSubmitted));

        // The user's answer is shown only when something was submitted; two-option single choice
        // shows it as an icon, everything else as letters.
        boolean bMyHaveResult = selectItemList.size() > 0;
        if (bMyHaveResult) {
            tvCardResultMy.setVisibility(View.VISIBLE);
            if (isSingle && nOptionsSize <= 2) {
                ivCardResultMy.setVisibility(View.VISIBLE);
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " ");
                // The icon is marked selected when the submitted id is 1, the first of the two
                // options.
                ivCardResultMy.setSelected(selectItemList.get(0) == 1);
            } else {
                ivCardResultMy.setVisibility(View.GONE);
                String mySuccess = "";
                // Converts 1-based ids to letters in list order, e.g. [1, 3] gives "AC"; for
                // single choice the list holds one id.
                for (int id : selectItemList) {
                    mySuccess = mySuccess + (char) (nValue + id - 1);
                }
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " " + mySuccess);
            }
        } else {
            tvCardResultMy.setVisibility(View.GONE);
            ivCardResultMy.setVisibility(View.GONE);
        }

        // The correct-answer line, the tip and the success icons are shown only when at least one
        // option is marked correct.
        boolean bTeachHaveSuccess = false;
        for (int item : itemOptions) {
            if (item > 0) {
                bTeachHaveSuccess = true;
                break;
            }
        }

        if (bTeachHaveSuccess) {
            lyCardResultTeach.setVisibility(View.VISIBLE);
            tvCardResultTeach.setVisibility(View.VISIBLE);
            if (isSingle && nOptionsSize <= 2) {
                ivCardResultTeach.setVisibility(View.VISIBLE);
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " ");
                if (itemOptions[0] > 0) {
                    ivCardResultTeach.setSelected(true);
                }
                // Checked after itemOptions[0], so a correct second option overrides the first.
                // A single-choice card may have only one option.
                if (nOptionsSize > 1 && itemOptions[1] > 0) {
                    ivCardResultTeach.setSelected(false);
                }
            } else {
                // Lists the correct options as letters in position order, e.g. itemOptions {0, 1,
                // 1} gives "BC".
                ivCardResultTeach.setVisibility(View.GONE);
                String teachSuccess = "";
                for (int i = 0; i < nOptionsSize; i++) {
                    if (itemOptions[i] > 0) {
                        teachSuccess = teachSuccess + (char) (nValue + i);
                    }
                }
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " " + teachSuccess);
            }
        } else {
            lyCardResultTeach.setVisibility(View.GONE);
            tvCardResultTeach.setVisibility(View.GONE);
            ivCardResultTeach.setVisibility(View.GONE);
        }

        // The tip row appears only when there is both a correct answer and a submitted answer to
        // judge.
        lyCareResultTip.setVisibility((bTeachHaveSuccess && selectItemList.size() > 0) ? View.VISIBLE : View.GONE);
        // 所有正确都选中，没有失败的
        if (bTeachHaveSuccess && selectItemList.size() > 0) {
            boolean isRight = true;
            if (selectItemList.size() > 0) {
                // The answer is right only if every selected id is correct and every correct
                // option was selected. Example: correct A and C with selection [1, 3] is right;
                // [1] misses C and [1, 2] includes the wrong B.
                for (int selectId : selectItemList) {
                    // selectId - 1 converts the 1-based id to the array index; this assumes the
                    // ids come from this same question's options.
                    if (itemOptions[selectId - 1] < 1) {
                        isRight = false;
                        break;
                    }
                }
                if (isRight) {
                    for (int i = 0; i < nOptionsSize; i++) {
                        if (itemOptions[i] > 0 && !selectItemList.contains(i + 1)) {
                            isRight = false;
                            break;
                        }
                    }

                }
            } else {
                isRight = false;
            }

            ivCardResultCount.setSelected(isRight);
            tvCardResultTip.setText(isRight ? getString(ResManager.getStringId("card_result_success")) : getString(ResManager.getStringId("vote_count_failure")));
            tvCardResultTip.setTextColor(isRight ? getContext().getResources().getColor(ResManager.getColorId("card_page_result_success")) : getContext().getResources().getColor(ResManager.getColorId("card_page_result_failure")));
        }

        // Removes the rows of any earlier result before building one row per option.
        lyCardResultOptions.removeAllViews();
        for (int i = 0; i < nOptionsSize; i++) {
            View view = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_result_publish_item_layout"), null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0)
                lp.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_result_publish_item_top"));
            lyCardResultOptions.addView(view, lp);

            ImageView ivSuccess = (ImageView) view.findViewById(ResManager.getId("card_result_success_iv"));
            if (bTeachHaveSuccess) {
                // Wrong options use INVISIBLE rather than GONE, so they keep the icon's space and
                // the rows stay aligned.
                ivSuccess.setVisibility(itemOptions[i] > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                ivSuccess.setVisibility(View.GONE);
            }

            TextView tvOptions = (TextView) view.findViewById(ResManager.getId("card_result_options_tv"));
            ImageView ivOptions = (ImageView) view.findViewById(ResManager.getId("card_result_options_iv"));

            // Two-option single choice shows an icon instead of a letter; the first row gets the
            // selected icon and the second the unselected one.
            if (isSingle && nOptionsSize <= 2) {
                ivOptions.setVisibility(View.VISIBLE);
                tvOptions.setVisibility(View.GONE);
                ivOptions.setSelected(i < 1);
            } else {
                ivOptions.setVisibility(View.GONE);
                tvOptions.setVisibility(View.VISIBLE);
                tvOptions.setText((char) (nValue + i) + "");
            }

            VoteProgressBar pbOptions = (VoteProgressBar) view.findViewById(ResManager.getId("card_result_pb"));
            // With no submissions the bar uses a max of 100, avoiding a zero maximum; each row's
            // progress is its own answer count.
            pbOptions.setMax(totalSubmitted > 0 ? totalSubmitted : 100);
            pbOptions.setProgress(itemSubmitted[i]);
            TextView tvOptionCount = (TextView) view.findViewById(ResManager.getId("card_result_count_tv"));
            // Integer division rounds down and a zero total gives 0%, e.g. 3 of 7 submissions
            // gives 300 / 7 = 42, so the row reads "3 (42%)".
            int nPersent = totalSubmitted <= 0 ? 0 : itemSubmitted[i] * 100 / totalSubmitted;
            tvOptionCount.setText(itemSubmitted[i] + " (" + nPersent + "%)");
        }
    }
}
