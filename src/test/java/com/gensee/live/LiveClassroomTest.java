/*
 * Robolectric tests of in-class interaction in room 20001, which setUp opens fresh for each test
 * after online(). Events arrive by calling the Player from room() (publishVote, publishVoteResult,
 * inviteMic) or by clicking views, and idle lets the activity's handlers run before views and
 * player state are checked. The group helper builds a one-question vote whose answers are flagged
 * correct by index, and text reads a TextView of the current activity by id.
 */
package com.gensee.live;

import static com.gensee.live.LiveClass.dialogMsg;
import static com.gensee.live.LiveClass.idle;
import static com.gensee.live.LiveClass.online;
import static com.gensee.live.LiveClass.open;
import static com.gensee.live.LiveClass.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.ui.LiveActivity;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Votes, answer cards, raising a hand and the mic invitation in a live class. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassroomTest {
    /**
     * Set by setUp, so each test works on its own newly opened activity.
     */
    private LiveActivity a;

    @Before
    public void setUp() {
        online();
        a = open("20001", "").get();
    }

    /**
     * Builds a group titled from its id with one question and one answer per string; the answer
     * ids are derived from the group id (v1a0, v1a1, ...), and correct is an index, so -1 marks
     * none correct and 1 marks the second answer.
     */
    private static VotePlayerGroup group(String id, String type, String qType, int correct, String... answers) {
        VotePlayerGroup g = new VotePlayerGroup(id, "投票" + id, type);
        VotePlayerQuestion q = new VotePlayerQuestion(id + "q", "你最喜欢哪一种？", qType);
        for (int i = 0; i < answers.length; i++) {
            q.getM_answers().add(new VotePlayerAnswer(id + "a" + i, answers[i], i == correct));
        }
        g.getM_questions().add(q);
        return g;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void voteAnsweredCountsAndTheNextWaits() {
        // Two votes published back to back: the first is shown and the second waits until the
        // first is answered.
        room().publishVote(group("v1", "publish", "single", -1, "红", "绿", "蓝"));
        room().publishVote(group("v2", "publish", "multi", -1, "甲", "乙"));
        idle(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_vote_ly).getVisibility());
        assertEquals("投票v1", text(R.id.vote_title_tv));
        ViewGroup questions = (ViewGroup) a.findViewById(R.id.vote_questions_ly);
        ((RadioGroup) questions.getChildAt(1)).getChildAt(1).performClick();
        a.findViewById(R.id.vote_submit_btn).performClick();
        idle(0);
        assertEquals(1, room().getSubmitted().size());
        assertEquals("投票v2", text(R.id.vote_title_tv));
        // Closing the panel after v2 appears hides it without submitting v2.
        a.findViewById(R.id.vote_close_iv).performClick();
        idle(0);
        assertEquals(View.GONE, a.findViewById(R.id.live_vote_ly).getVisibility());

        // The v1 result reopens the panel without a submit button; the rows at children 3 and 1
        // show that one submitted vote gives the picked answer 1 of 1 = 100% and an unpicked
        // answer 0%.
        room().publishVoteResult("v1");
        idle(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_vote_ly).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vote_submit_btn).getVisibility());
        assertEquals("绿  1 (100%)", ((TextView) questions.getChildAt(3)).getText().toString());
        assertEquals("红  0 (0%)", ((TextView) questions.getChildAt(1)).getText().toString());
    }

    @Test
    public void singleChoiceAndRightWrongCardsShowTheTeachersAnswer() {
        // A card with three options and correct index 1 shows one row per option, and commit stays
        // disabled until a choice is made.
        View card = a.findViewById(R.id.live_card_ly);
        room().publishVote(group("c1", "publish_card", "single", 1, "A", "B", "C"));
        idle(0);
        assertEquals(View.VISIBLE, card.getVisibility());
        ViewGroup options = (ViewGroup) a.findViewById(R.id.card_publish_option_ly);
        assertEquals(3, options.getChildCount());
        View commit = a.findViewById(R.id.card_publish_commit_btn);
        assertFalse(commit.isEnabled());
        View expand = a.findViewById(R.id.live_card_expand_tv);
        // Collapsing hides the card; the expand label brings it back and hides itself.
        a.findViewById(R.id.card_page_suojin_iv).performClick();
        assertEquals(View.GONE, card.getVisibility());
        expand.performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, expand.getVisibility());
        // Choosing the second option and committing hides the card; its result shows B as both the
        // correct and my answer, a right answer and one respondent.
        options.getChildAt(1).performClick();
        commit.performClick();
        assertEquals(View.GONE, card.getVisibility());
        room().publishVoteResult("c1");
        idle(0);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("正确答案： B", text(R.id.card_result_publish_teach_tv));
        assertEquals("我的答案： B", text(R.id.card_result_publish_my_tv));
        assertEquals("回答正确", text(R.id.card_result_publish_bottom_tv));
        assertEquals("共1人作答", text(R.id.card_result_publish_total_tv));

        // right/wrong: a second tap on the same choice takes it back
        room().publishVote(group("c2", "publish_card", "single", 1, "对", "错"));
        idle(0);
        // Three taps leave the choice on (on, off, on); commit is enabled only while a choice is
        // on, and the result then marks my icon selected, the teacher's not, with a wrong-answer
        // line.
        View sure = a.findViewById(R.id.card_judgment_sure_tv);
        sure.performClick();
        assertTrue(commit.isEnabled());
        sure.performClick();
        assertFalse(commit.isEnabled());
        sure.performClick();
        commit.performClick();
        room().publishVoteResult("c2");
        idle(0);
        assertTrue(a.findViewById(R.id.card_result_publish_my_iv).isSelected());
        assertFalse(a.findViewById(R.id.card_result_publish_teach_iv).isSelected());
        assertEquals("回答错误", text(R.id.card_result_publish_bottom_tv));
    }

    @Test
    public void handUpCountsDownAndHandDownEndsIt() {
        View bar = a.findViewById(R.id.videoLayout).findViewById(R.id.ll_float_bottom_bar);
        View hand = bar.findViewById(R.id.linHand);
        TextView time = (TextView) bar.findViewById(R.id.txtHandTime);
        // Raising the hand starts a countdown shown from 60, and two seconds of idle take it to
        // 58.
        hand.performClick();
        idle(0);
        assertTrue(room().isHandUp());
        assertEquals("60", time.getText().toString());
        idle(2000);
        assertEquals("58", time.getText().toString());
        // A second click lowers the hand and hides the time.
        hand.performClick();
        idle(0);
        assertFalse(room().isHandUp());
        assertEquals(View.GONE, time.getVisibility());
        // Raised again and left for 61 s, the countdown runs past 60 s and the hand comes down by
        // itself with the time hidden.
        hand.performClick();
        idle(61000);
        assertFalse(room().isHandUp());
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void micInvitationAcceptedOpensTheMicBarRefusedDoesNot() {
        View micBar = a.findViewById(R.id.gs_linMicBar);
        // The first invitation is refused with the negative button, so the mic stays closed and
        // its bar hidden.
        room().inviteMic(true);
        idle(0);
        assertEquals(a.getString(R.string.gs_reminder_open_mic), dialogMsg());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(room().isMicOpen());
        assertEquals(View.GONE, micBar.getVisibility());

        // The second invitation is accepted: the mic opens and the bar shows, and the mic button
        // then closes the mic and hides the bar again.
        room().inviteMic(true);
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(room().isMicOpen());
        assertEquals(View.VISIBLE, micBar.getVisibility());
        a.findViewById(R.id.gs_imgMic).performClick();
        idle(0);
        assertFalse(room().isMicOpen());
        assertEquals(View.GONE, micBar.getVisibility());
    }
}
