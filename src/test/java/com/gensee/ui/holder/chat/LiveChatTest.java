/*
 * Exercises the live room's chat in a LiveActivity opened through LiveClass: a typed message with
 * an emoticon, messages from others, system messages, tips, the danmaku toggle and blank input.
 * Incoming traffic is injected through the player that PlayerLive holds, and the main looper is
 * idled so the activity's posted updates reach the list. Rows are built by calling the chat
 * ListView's adapter directly, which allows checks without layout, and a passed-in convert view
 * shows how a recycled row is reset. images() counts ImageSpans to tell an emoticon drawn as a
 * picture from plain text, and danmakus() reads what the DanmakuView holds.
 */
package com.gensee.ui.holder.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.live.LiveClass;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins room 20001 on wifi as the app's start does, then lets it settle. */
    private static LiveActivity startLive() {
        LiveClass.online();
        LiveActivity live = LiveClass.open("20001", "").get();
        idle();
        return live;
    }

    /**
     * A non-null convert view is rebound in place, as the tip row check at 729 does.
     */
    private static View row(LiveActivity live, int position, View convert) {
        ListView lv = (ListView) live.findViewById(R.id.live_chat_lv);
        return lv.getAdapter().getView(position, convert, lv);
    }

    private static int rows(LiveActivity live) {
        ListAdapter adapter = ((ListView) live.findViewById(R.id.live_chat_lv)).getAdapter();
        return adapter.getCount();
    }

    private static int images(TextView tv) {
        CharSequence text = tv.getText();
        // Text that is not Spanned counts as having no images.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
    }

    private static List<BaseDanmaku> danmakus(LiveActivity live) {
        return ((DanmakuView) live.findViewById(R.id.danmakuView)).getDanmakus();
    }

    @Test
    public void typedMessageWithEmoticonGoesToListAndDanmaku() {
        LiveActivity live = startLive();
        // Turns danmaku on, since it is off by default (see 718).
        live.findViewById(R.id.imgDanmaku).performClick();

        live.showInputDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText et = (EditText) dialog.findViewById(R.id.chat_input_et);
        assertEquals(live.getString(R.string.chat_input_hint), String.valueOf(et.getHint())); // the resource's text tip
        et.setText("你好");
        // Puts the cursor after the two typed characters, so the emoticon is inserted at the end.
        et.setSelection(2);
        dialog.findViewById(R.id.chat_emotion_tv).performClick();
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.chat_emotion_ly).getVisibility());
        GridView grid = (GridView) dialog.findViewById(R.id.gs_allexpressionGrid);
        // The emoticon grid offers 8 entries.
        assertEquals(8, grid.getAdapter().getCount());
        // Clicking the first cell inserts its key "[smile]" at the cursor, and the key is drawn as
        // one image span.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("你好[smile]", et.getText().toString());
        assertEquals(1, images(et));

        dialog.findViewById(R.id.chat_send_tv).performClick();
        idle();
        // A successful send closes the input dialog.
        assertFalse(dialog.isShowing());
        assertEquals(1, rows(live));
        View row = row(live, 0, null);
        // The viewer's own messages carry the gs_chat_me title instead of a name.
        assertEquals(live.getString(R.string.gs_chat_me), ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        TextView content = (TextView) row.findViewById(R.id.content_tv);
        assertTrue(content.getText().toString().startsWith("你好"));
        assertEquals(1, images(content));
        assertEquals(1, danmakus(live).size());
        // In danmaku the emoticon stays text, in a different bracket form from its key, because a
        // flying comment has no image span.
        assertEquals("你好【微笑】", danmakus(live).get(0).text.toString());
    }

    @Test
    public void othersMessagesSystemMessagesAndTipsArrive() {
        LiveActivity live = startLive();
        // Surrounding spaces in the sender name are trimmed in the row title (see 712).
        PlayerLive.getIns().getmPlayer().otherChat(42, " 王老师 ", 1, "看黑板 <b>[good]</b>", null);
        PlayerLive.getIns().getmPlayer().sysMsg("开始上课");
        idle();
        // One chat row plus one system row.
        assertEquals(2, rows(live));
        View first = row(live, 0, null);
        assertEquals("王老师", ((TextView) first.findViewById(R.id.title_tv)).getText().toString());
        TextView content = (TextView) first.findViewById(R.id.content_tv);
        // plain text is not taken as HTML; its emoticon key shows as an image
        assertEquals("看黑板 <b>[good]</b>", content.getText().toString());
        assertEquals(1, images(content));
        // danmaku is off by default: nothing flies
        assertTrue(danmakus(live).isEmpty());

        View sys = row(live, 1, null);
        assertEquals(View.VISIBLE, sys.findViewById(R.id.public_chat_item_sys).getVisibility());
        assertTrue(((TextView) sys.findViewById(R.id.sys_content_tv)).getText().toString().contains("开始上课"));

        // a tip reuses the system row: only its normal part shows
        live.findViewById(R.id.imgDanmaku).performClick();
        PlayerLive.getIns().getmPlayer().tip("张三", 500);
        idle();
        assertEquals(3, rows(live));
        // Passes the system row as the convert view, so the tip must hide its system part.
        row(live, 2, sys);
        assertEquals(View.GONE, sys.findViewById(R.id.public_chat_item_sys).getVisibility());
        assertEquals(View.VISIBLE, sys.findViewById(R.id.public_chat_item_normal).getVisibility());
        assertEquals(1, danmakus(live).size());

        // deleting the system message removes its row
        row(live, 1, null).findViewById(R.id.sys_msg_delete).performClick();
        // Removal is checked right after the click, with no idle in between.
        assertEquals(2, rows(live));
    }

    @Test
    public void danmakuButtonTogglesStoredChoice() {
        LiveActivity live = startLive();
        View button = live.findViewById(R.id.imgDanmaku);
        button.performClick();
        // The choice is saved under KEY_DANMAKU_IS_SHOW, and the layout follows it.
        assertTrue(PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.danmakuLayout).getVisibility());
        button.performClick();
        assertFalse(PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW"));
        assertEquals(View.GONE, live.findViewById(R.id.danmakuLayout).getVisibility());
    }

    @Test
    public void blankMessageIsNotSent() {
        LiveActivity live = startLive();
        live.showInputDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chat_input_et)).setText("   ");
        dialog.findViewById(R.id.chat_send_tv).performClick();
        idle();
        // The dialog stays open and no row is added.
        assertTrue(dialog.isShowing());
        assertEquals(0, rows(live));
    }
}
