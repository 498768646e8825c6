/*
 * Robolectric tests of paying and tipping. One test sends a pay command through the school pages'
 * GSEClassApi bridge and polls for the page callback, and the others open room 20001 and use the
 * reward panel. amountDialog opens the panel and its custom-amount dialog and returns the dialog's
 * amount field. Amounts are compared with the player's last reward in hundredths, so 12.34 becomes
 * 1234.
 */
package com.gensee.live;

import static com.gensee.live.LiveClass.idle;
import static com.gensee.live.LiveClass.online;
import static com.gensee.live.LiveClass.open;
import static com.gensee.live.LiveClass.pagesWeb;
import static com.gensee.live.LiveClass.waitFor;
import static com.gensee.live.LiveClass.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.gensee.dezhou.R;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.eschool.api.IGSEClassApi;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.view.CustomAmountDialog;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** A page's pay call (billing stand-in answers unpaid) and tips in a live class. */
@RunWith(RobolectricTestRunner.class)
public class LivePayTest {

    @Before
    public void setUp() {
        online();
    }

    @Test
    public void pagePayCallComesBackUnpaid() throws Exception {
        WebView web = pagesWeb();
        ((IGSEClassApi) shadowOf(web).getJavascriptInterface("GSEClassApi"))
                .invoke("{\"cmd\":5,\"orderId\":\"A1\",\"amount\":990}");
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onPayResp(")));
        String url = shadowOf(web).getLastLoadedUrl();
        // The reply must carry paid false and echo the order id A1.
        assertTrue(url, url.contains("\"paid\":false"));
        assertTrue(url, url.contains("A1"));
    }

    private static EditText amountDialog(LiveActivity a) {
        // Opens the reward panel from the video bar, checks that it is visible, and then opens the
        // custom-amount dialog from it.
        a.findViewById(R.id.videoLayout).findViewById(R.id.btm_imgReward).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_reward_ly).getVisibility());
        a.findViewById(R.id.reward_custom_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomAmountDialog);
        return (EditText) d.findViewById(R.id.gs_et_sponsor_sum);
    }

    @Test
    public void customAmountIsRoundedToFenAndCheckedForRange() {
        LiveActivity a = open("20001", "").get();
        EditText sum = amountDialog(a);
        View commit = ShadowDialog.getLatestDialog().findViewById(R.id.gs_tv_custom_commit);
        // 2000.01 is above the accepted range and an empty field is refused, both leaving commit
        // disabled.
        sum.setText("2000.01");
        assertFalse(commit.isEnabled());
        sum.setText("");
        assertFalse(commit.isEnabled());
        // 12.345 is cut to 12.34 in the field itself as it is set and is sent as 1234; 0.29 is
        // accepted and sent as 29.
        sum.setText("12.345");
        assertEquals("12.34", sum.getText().toString());
        commit.performClick();
        assertEquals(1234, room().getLastReward().getMoney());
        sum.setText("0.29");
        assertTrue(commit.isEnabled());
        commit.performClick();
        assertEquals(29, room().getLastReward().getMoney());
    }

    @Test
    public void fixedTipReachesTheRoomAndItsAnswerEndsLoading() {
        LiveActivity a = open("20001", "").get();
        a.findViewById(R.id.videoLayout).findViewById(R.id.btm_imgReward).performClick();
        ((ViewGroup) a.findViewById(R.id.reward_amounts_ly)).getChildAt(1).performClick();
        idle(0);
        assertEquals(200, room().getLastReward().getMoney());
        assertEquals(View.GONE, a.findViewById(R.id.live_reward_ly).getVisibility());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog);
        assertFalse(d.isShowing());
    }

    @Test
    public void anotherUsersTipShowsInChatAndAsDanmaku() {
        LiveActivity a = open("20001", "").get();
        // Danmaku is switched on first; then the danmaku list is scanned for a text starting with
        // the tipper's nickname and the tipped phrase, and the chat list is polled until one
        // message equals the nickname plus gs_tip_tiped.
        a.findViewById(R.id.imgDanmaku).performClick();
        room().tip("小红", 500);
        idle(0);
        DanmakuView dv = a.findViewById(R.id.danmakuView);
        boolean found = false;
        for (BaseDanmaku d : dv.getDanmakus()) {
            found |= String.valueOf(d.text).startsWith("小红打赏了老师");
        }
        assertTrue(found);
        ListView lv = a.findViewById(R.id.live_chat_lv);
        assertTrue(waitFor(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (("小红" + a.getString(R.string.gs_tip_tiped)).equals(((AbsChatMessage) lv.getAdapter().getItem(i)).getText())) {
                    return true;
                }
            }
            return false;
        }));
    }
}
