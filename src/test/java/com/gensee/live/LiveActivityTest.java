/*
 * Robolectric tests that drive a live class from joining to leaving through the static helpers in
 * LiveClass. open fills MainActivity's form and builds LiveActivity from the intent it started,
 * room() reaches the Player held by the PlayerLive singleton, and idle advances the main looper's
 * clock so posted and delayed UI work runs before each check. Every test first calls online() from
 * setUp, so the app status and a connected wifi network are in place before any join. Events are
 * pushed from the room side through the Player or through PlayerLive's join and leave callbacks,
 * and the tests then read view visibility, dialog messages and player state.
 */
package com.gensee.live;

import static com.gensee.live.LiveClass.DOMAIN;
import static com.gensee.live.LiveClass.dialogMsg;
import static com.gensee.live.LiveClass.fromMain;
import static com.gensee.live.LiveClass.launchMain;
import static com.gensee.live.LiveClass.idle;
import static com.gensee.live.LiveClass.online;
import static com.gensee.live.LiveClass.open;
import static com.gensee.live.LiveClass.pagesWeb;
import static com.gensee.live.LiveClass.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.player.Player;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.MainActivity;
import com.gensee.eschool.api.IGSEClassApi;
import com.gensee.ui.view.DiagnoseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** A live class opened from MainActivity's form, against the room stand-in (stubs/live_rooms.txt). */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Before
    public void setUp() {
        // Runs before every test so the join sees a normal app status and an active, connected
        // wifi network.
        online();
    }

    /**
     * Sends a down and an up event 50 ms apart at the same point, sharing the down time t so they
     * form one gesture; unlike performClick, this goes through the view's touch handling.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void joinShowsTitleVideoAndDocument() {
        // Room 20001 with an empty join password joins, shows its title and reports the live
        // status.
        LiveActivity a = open("20001", "").get();
        assertTrue(room().isJoined());
        assertEquals("初二数学·一次函数", ((TextView) a.findViewById(R.id.gs_tv_title)).getText().toString());
        assertEquals(BaseWatchActivity.LIVE_STATUS_ING, a.getLiveStatus());
        View video = a.findViewById(R.id.videoLayout);
        View doc = a.findViewById(R.id.docLayout);
        // Identity comparison: the player must render into the exact views inflated in the two
        // layouts.
        assertTrue(room().getVideoView() == video.findViewById(R.id.videoView));
        assertTrue(room().getDocView() == doc.findViewById(R.id.docView));
        // placeholders until the teacher's side sends video and a page
        assertEquals(View.VISIBLE, doc.findViewById(R.id.relDef).getVisibility());
        // A page and a video start from the room, followed by 100 ms of idle, must hide both
        // placeholders; the video one is only checked as not VISIBLE, so either GONE or INVISIBLE
        // passes.
        room().showDocPage(1, 800, 600);
        room().startVideo();
        idle(100);
        assertEquals(View.GONE, doc.findViewById(R.id.relDef).getVisibility());
        assertNotEquals(View.VISIBLE, video.findViewById(R.id.relDef).getVisibility());
        // Stopping the video and closing the document brings both placeholders back.
        room().stopVideo();
        room().closeDoc();
        idle(100);
        assertEquals(View.VISIBLE, video.findViewById(R.id.relDef).getVisibility());
        assertEquals(View.VISIBLE, doc.findViewById(R.id.relDef).getVisibility());
    }

    @Test
    public void pageCmd3OpensTheLiveClass() throws Exception {
        // Stderr is swapped for a buffer around the bridge call so anything printed during it can
        // be searched; the finally block restores the real stream even if invoke throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            ((IGSEClassApi) shadowOf(pagesWeb()).getJavascriptInterface("GSEClassApi")).invoke(
                    "{\"cmd\":3,\"domain\":\"" + DOMAIN + "\",\"number\":\"20003\",\"nickname\":\"小明\","
                            + "\"loginAccout\":\"xm\",\"loginPwd\":\"pw-4711\"}");
        } finally {
            System.setErr(err);
        }
        // the login password is neither logged nor printed
        assertFalse(printed.toString().contains("pw-4711"));
        // ShadowLog collects the android.util.Log output of the test, so the password must be
        // absent from both stderr and the log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("pw-4711")));
        // The cmd 3 call only starts an activity; the test takes the started intent and builds
        // LiveActivity from it itself, because Robolectric does not launch started activities.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveActivity a = Robolectric.buildActivity(LiveActivity.class, it).setup().get();
        // Runs what setup queued before the join state and title are checked.
        idle(0);
        assertTrue(room().isJoined());
        assertEquals("高一物理·自由落体", ((TextView) a.findViewById(R.id.gs_tv_title)).getText().toString());
        // this room's class is paused
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoLayout).findViewById(R.id.live_pause_ly).getVisibility());
    }

    @Test
    public void wrongPasswordOrNumberShowsItsMessageAndLeaves() {
        // A wrong join password does not finish the activity right away, which is why open's
        // not-finishing check still passes; the activity waits on an error dialog instead.
        LiveActivity a = open("20002", "9999").get();
        assertFalse(room().isJoined());
        assertEquals(a.getString(R.string.gs_join_webcast_err_license), dialogMsg());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only confirming the dialog with its positive button finishes the activity.
        idle(0);
        assertTrue(a.isFinishing());

        // An unknown number shows a message that ends with the numeric error code as a suffix
        // rather than a fixed string.
        open("29999", "").get();
        assertTrue(dialogMsg().endsWith("[错误码:3]"));
    }

    @Test
    public void classStatusFromTheTeacherSide() {
        LiveActivity a = open("20001", "").get();
        View video = a.findViewById(R.id.videoLayout);
        // The raise-hand control lives inside the floating bottom bar and is visible while the
        // class is live.
        View hand = video.findViewById(R.id.ll_float_bottom_bar).findViewById(R.id.linHand);
        assertEquals(View.VISIBLE, hand.getVisibility());
        // Each status change is followed by 100 ms of idle before checking: status 2 is reported
        // and shows the pause overlay, 1 removes the overlay, and 3 is only checked as the
        // reported status.
        room().setClassStatus(2);
        idle(100);
        assertEquals(2, a.getLiveStatus());
        assertEquals(View.VISIBLE, video.findViewById(R.id.live_pause_ly).getVisibility());
        room().setClassStatus(1);
        idle(100);
        assertEquals(View.GONE, video.findViewById(R.id.live_pause_ly).getVisibility());
        room().setClassStatus(3);
        idle(100);
        assertEquals(3, a.getLiveStatus());
    }

    @Test
    public void tapShowsFloatControlsThatHideAfterThreeSeconds() {
        LiveActivity a = open("20001", "").get();
        View video = a.findViewById(R.id.videoLayout);
        View title = a.findViewById(R.id.titleLayout);
        View bottom = video.findViewById(R.id.ll_float_bottom_bar);
        // Four seconds of idle first put the title bar in its hidden state, so the tap's effect is
        // seen starting from GONE.
        idle(4000);
        assertEquals(View.GONE, title.getVisibility());
        // The tap goes to rlVideoView through touch events; 400 ms later both the title bar and
        // the bottom bar are visible.
        tap(video.findViewById(R.id.rlVideoView));
        idle(400);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // 400 + 3500 = 3900 ms after the tap is past the three-second hide delay, so both bars
        // must be GONE again.
        idle(3500);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void fullScreenWithPictureInPictureThenBack() {
        ActivityController<LiveActivity> c = open("20001", "");
        LiveActivity a = c.get();
        View video = a.findViewById(R.id.videoLayout);
        View doc = a.findViewById(R.id.docLayout);
        // The full-screen switch is clicked, then the qualifiers are set to landscape and
        // configurationChange is run, because Robolectric does not rotate the activity by itself.
        video.findViewById(R.id.imgSwitchFull).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        idle(200);
        // In landscape the mode is 7, the video spans the full width and the tabs are hidden.
        assertEquals(7, a.getUIMode());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(View.GONE, a.findViewById(R.id.live_tabs_ly).getVisibility());
        // the document becomes the small picture-in-picture window; its switch swaps the two
        assertEquals(View.VISIBLE, doc.getVisibility());
        // Being narrower than the display shows the document is the small window and not full
        // width.
        assertTrue(doc.getLayoutParams().width < a.getResources().getDisplayMetrics().widthPixels);
        // The pip switch swaps the roles: the mode becomes 5 and now the video is the narrower
        // view.
        doc.findViewById(R.id.iv_pip_switch).performClick();
        idle(200);
        assertEquals(5, a.getUIMode());
        assertTrue(video.getLayoutParams().width < a.getResources().getDisplayMetrics().widthPixels);

        // Back from landscape returns to portrait with the low bit of the mode clear and the tabs
        // shown, and, unlike back in portrait (see backConfirmsThenLeavesAndReleases), it must
        // raise no dialog.
        a.onBackPressed();
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        idle(200);
        assertEquals(0, a.getUIMode() & 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_tabs_ly).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoCloseAndQualityAndMoreMenu() {
        LiveActivity a = open("20001", "").get();
        View video = a.findViewById(R.id.videoLayout);
        View noVideo = video.findViewById(R.id.ll_have_no_video);
        View videoSwitch = video.findViewById(R.id.imgVideoSwitch);
        // The switch toggles with no idle needed: the first click closes the video and shows the
        // no-video panel, the second reopens it and hides the panel.
        videoSwitch.performClick();
        assertTrue(room().isVideoClosed());
        assertEquals(View.VISIBLE, noVideo.getVisibility());
        videoSwitch.performClick();
        assertFalse(room().isVideoClosed());
        assertEquals(View.GONE, noVideo.getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        // The quality button opens a popup; picking SD turns HD off and marks the button selected.
        a.findViewById(R.id.imgQuality).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ll_sd).performClick();
        assertFalse(room().isHD());
        assertTrue(a.findViewById(R.id.imgQuality).isSelected());

        // The more menu must line up with its button's right edge; its net-switch item fills a
        // list of three lines, picking the second sets the line to lt and closes the list.
        a.findViewById(R.id.imgMore).performClick();
        LiveClass.assertRightAligned(a.findViewById(R.id.imgMore), shadowOf(app).getLatestPopupWindow());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.txtNetSwitch).performClick();
        ViewGroup lines = (ViewGroup) a.findViewById(R.id.idc_list_ly);
        assertEquals(3, lines.getChildCount());
        lines.getChildAt(1).performClick();
        assertEquals("lt", room().getCurIdc());
        assertEquals(View.GONE, a.findViewById(R.id.live_idc_ly).getVisibility());

        a.findViewById(R.id.imgMore).performClick();
        // The diagnose item of a newly opened more menu shows DiagnoseDialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.txtDiagnose).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DiagnoseDialog);
    }

    @Test
    public void backConfirmsThenLeavesAndReleases() {
        ActivityController<LiveActivity> c = open("20001", "");
        LiveActivity a = c.get();
        // The player is kept in a local so it can still be checked after the activity is
        // destroyed.
        Player player = room();
        a.onBackPressed();
        // Back in portrait asks for confirmation first; the positive button leaves the room, shows
        // the exit layout and finishes the activity.
        assertEquals(a.getString(R.string.gs_exit_webcast), dialogMsg());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(player.isJoined());
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_exit_rl).getVisibility());
        assertTrue(a.isFinishing());
        // The player is checked as released only after pause, stop and destroy have run, and
        // PlayerLive's status must then be back to S_IDLE.
        c.pause().stop().destroy();
        assertTrue(player.isReleased());
        assertEquals(PlayerLive.S_IDLE, PlayerLive.getIns().getLiveStatus());
    }

    @Test
    public void roomHandlerJoinAndLeaveCodes() {
        LiveActivity a = open("20001", "").get();
        PlayerLive live = PlayerLive.getIns();
        // PlayerLive's callbacks are called directly, as the room would; each result is read after
        // idle(0), so the handling on the main looper has run. Join codes 9 and 11 give the
        // timeout and too-early messages.
        live.onJoin(9);
        idle(0);
        assertEquals(a.getString(R.string.gs_join_webcast_timeout), dialogMsg());
        live.onJoin(11);
        idle(0);
        assertEquals(a.getString(R.string.gs_join_webcast_err_too_early), dialogMsg());
        // Reconnecting shows the loading layout, and a later join with code 6 hides it.
        live.onReconnecting();
        idle(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_load_ly).getVisibility());
        live.onJoin(6);
        idle(0);
        assertEquals(View.GONE, a.findViewById(R.id.live_load_ly).getVisibility());
        // Leave codes 2, 4 and 14 each show their own message but keep the activity open; of the
        // codes tried here, only 1 finishes it.
        live.onLeave(2);
        idle(0);
        assertEquals(a.getString(R.string.gs_leave_err_eject_tip), dialogMsg());
        live.onLeave(4);
        idle(0);
        assertEquals(a.getString(R.string.gs_leave_err_close_tip), dialogMsg());
        live.onLeave(14);
        idle(0);
        assertEquals(a.getString(R.string.gs_leave_other_place_login), dialogMsg());
        assertFalse(a.isFinishing());
        live.onLeave(1);
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainFormNeedsDomainAndNumberAndKeepsItsValues() {
        ActivityController<MainActivity> main = launchMain();
        // An empty domain or an empty number starts no activity (null), and a toast says that both
        // fields are required.
        assertNull(fromMain(main, "", "20001", ""));
        assertEquals("域名和编号都不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(fromMain(main, DOMAIN, "", ""));
        Intent it = fromMain(main, DOMAIN, "20002", "1234");
        assertEquals(LiveActivity.class.getName(), it.getComponent().getClassName());
        // After the form is destroyed and a fresh MainActivity is built, the three fields come
        // back with the last submitted values, so they outlive the activity instance.
        main.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DOMAIN, ((EditText) again.findViewById(R.id.gs_domin)).getText().toString());
        assertEquals("20002", ((EditText) again.findViewById(R.id.gs_numble)).getText().toString());
        assertEquals("1234", ((EditText) again.findViewById(R.id.gs_nickname_psw)).getText().toString());
    }
}
