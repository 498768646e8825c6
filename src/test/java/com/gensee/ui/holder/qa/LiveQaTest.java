/*
 * Before each test, opens room 20001 through LiveClass, switches to the QA tab and keeps the
 * player, the viewer's own user, the QA list, its QaAdapter and the input field. Questions go out
 * through the send button or QaImpl. Answers, cancels and mutes come in through the Player, and
 * the main looper is idled 20 ms at a time so the list lays out. Row times are checked against
 * HH:mm:ss taken before and after the click, so the second may change between the two. The paging
 * test fills past QaMsgQueue.MAX and pulls down at the top to bring back the oldest rows.
 */
package com.gensee.ui.holder.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.live.LiveClass;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.qa.impl.QaAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Live QA, from the class GSLive opens: ask, answer, cancel, mutes, paging older rows. */
@RunWith(RobolectricTestRunner.class)
public class LiveQaTest {
    private LiveActivity a;
    private Player player;
    private UserInfo self;
    private ListView lv;
    private QaAdapter adapter;
    private EditText et;

    @Before
    public void openClass() {
        LiveClass.online();
        a = LiveClass.open("20001", "").get();
        idle();
        a.findViewById(R.id.live_tab_qa_tv).performClick();
        idle();
        player = PlayerLive.getIns().getmPlayer();
        self = player.getSelf();
        lv = (ListView) a.findViewById(R.id.qa_lv);
        // The list has a header view, so its adapter is a HeaderViewListAdapter wrapping the
        // QaAdapter.
        adapter = (QaAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        et = (EditText) a.findViewById(R.id.qa_input_et);
    }

    @Test
    public void askAnswerAndCancel() {
        et.setText("一次函数的图像是什么？");
        String before = hms(System.currentTimeMillis());
        a.findViewById(R.id.qa_send_btn).performClick();
        String after = hms(System.currentTimeMillis());
        idle();
        assertEquals(1, adapter.getCount());
        // Sending clears the input.
        assertEquals("", et.getText().toString());
        View row = adapter.getView(0, null, lv);
        assertEquals("我 问", text(row, R.id.qa_only_question_tip_tv));
        assertEquals("一次函数的图像是什么？", text(row, R.id.qa_only_question_content_tv));
        String time = text(row, R.id.qa_only_question_time_tv);
        assertTrue(time, time.equals(before) || time.equals(after));

        RtQaMsg q = (RtQaMsg) adapter.getItem(0);
        // Answering the viewer's own question adds a second, answered row and keeps the question
        // row.
        player.answerQa(q.getQuestId(), q.getQuestion(), self.getId(), self.getName(), "一条直线", "王老师");
        idle();
        assertEquals(2, adapter.getCount());
        row = adapter.getView(1, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.qa_answer_ly).getVisibility());
        assertEquals("王老师 回复 我", text(row, R.id.qa_answer_tip_tv));
        assertEquals("一条直线", text(row, R.id.qa_answer_content_tv));
        // The answer row quotes the question it answers.
        assertEquals("我 问: 一次函数的图像是什么？", text(row, R.id.qa_answer_question_content_tv));
        assertFalse(text(row, R.id.qa_answer_time_tv).isEmpty());

        // another student's answered question is cancelled: all its rows leave
        player.answerQa("q9", "能再讲一遍吗？", 42, "小红", "好的", "王老师");
        idle();
        assertEquals(3, adapter.getCount());
        player.cancelQa("q9", 42);
        // Cancels are handled off the main thread, so the test polls instead of idling once.
        waitFor(() -> adapter.getCount() == 2);
        // the viewer's own question is cancelled: its answer leaves, the question stays
        player.cancelQa(q.getQuestId(), self.getId());
        waitFor(() -> adapter.getCount() == 1);
        // The remaining item is the original question, now with an empty answer.
        assertEquals("", ((RtQaMsg) adapter.getItem(0)).getAnswer());
        assertEquals(q.getQuestId(), ((RtQaMsg) adapter.getItem(0)).getQuestId());
    }

    @Test
    public void roomMuteDropsQuestionSelfMuteKeepsItHere() {
        // A room mute disables the input. Neither the button nor a direct QaImpl call adds a
        // question.
        player.roomMute(true);
        idle();
        assertFalse(et.isEnabled());
        et.setText("听不清");
        a.findViewById(R.id.qa_send_btn).performClick();
        // Calling QaImpl directly goes around the disabled field and shows that the drop happens
        // below the UI.
        PlayerLive.getIns().getQaImpl().sendQaMsg("听不清");
        idle();
        assertEquals(0, adapter.getCount());

        player.roomMute(false);
        player.qaMute(true);
        idle();
        assertTrue(et.isEnabled());
        String before = hms(System.currentTimeMillis());
        // The text set at 869 is still in the field, because the muted send never cleared it.
        a.findViewById(R.id.qa_send_btn).performClick();
        String after = hms(System.currentTimeMillis());
        idle();
        assertEquals(1, adapter.getCount());
        RtQaMsg q = (RtQaMsg) adapter.getItem(0);
        // Under a self mute the question is kept locally, with an id ending in "_self".
        assertTrue(q.getQuestId().endsWith("_self"));
        // kept here with its own time (QaImpl's local question, in seconds like the SDK's)
        String time = text(adapter.getView(0, null, lv), R.id.qa_only_question_time_tv);
        assertTrue(time, time.equals(before) || time.equals(after));
    }

    @Test
    public void pullDownLoadsOlderRowsFromTable() {
        // MAX + 10 answered questions, idled one by one so that each is added in order.
        int total = QaMsgQueue.MAX + 10;
        for (int i = 0; i < total; i++) {
            player.answerQa("q" + i, "问题" + i, 42, "小红", "答" + i, "王老师");
            idle();
        }
        idle();
        // Only the newest MAX rows stay in the list, so questions 0 to 9 have left it.
        assertEquals(QaMsgQueue.MAX, adapter.getCount());
        assertEquals("问题10", ((RtQaMsg) adapter.getItem(0)).getQuestion());

        // the user scrolls to the top, then pulls down
        for (int i = 0; i < 200 && lv.getFirstVisiblePosition() > 0; i++) {
            lv.scrollListBy(-lv.getHeight() / 2);
            idle();
        }
        long t = SystemClock.uptimeMillis();
        // A touch down at y = 20 and an up at y = 300 300 ms later make the pull-down gesture.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 300, 0));
        // The older rows load asynchronously. Afterwards the list holds questions 0 to MAX - 1, so
        // it no longer shows the latest.
        waitFor(() -> "问题0".equals(((RtQaMsg) adapter.getItem(0)).getQuestion()));
        assertEquals(QaMsgQueue.MAX, adapter.getCount());
        assertEquals("问题" + (QaMsgQueue.MAX - 1), ((RtQaMsg) adapter.getItem(QaMsgQueue.MAX - 1)).getQuestion());
        assertFalse(QaMsgQueue.getIns().isQaLatest());
    }

    private static String hms(long ms) {
        // Dividing and multiplying by 1000 drops the milliseconds, for example 1999 ms becomes
        // 1000 ms, so the time matches a value kept in whole seconds.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(ms / 1000 * 1000));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for a frame, so the list lays out as on a device. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Work sent to the thread pool comes back through the main looper. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 200 tries with a 10 ms sleep and an idle each. The final assert fails the test if
        // the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
