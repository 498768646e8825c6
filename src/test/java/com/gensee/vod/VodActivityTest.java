/*
 * Plays recordings in VodActivity under Robolectric, where playback time moves only as `idle`
 * advances the main looper clock, and the tests expect progress to match the idled time. Most
 * tests open a recording through `open(number, wifi)`. `started` sets the app status and, if
 * asked, a connected Wi-Fi network; a plain Activity then sends a cmd 4 JSON call through
 * GSEClassApi, and the intent it starts builds VodActivity through the shared controller. The
 * other helpers read views and list adapters, swipe, rotate and press dialog buttons. LESSON and
 * SHORT are recordings whose contents the tests depend on; any other number is expected to fail.
 */
package com.gensee.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.dezhou.R;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.live.LiveClass;
import com.gensee.ui.MainActivity;
import com.gensee.ui.VodActivity;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.ui.view.xlistview.XListView;
import com.gensee.view.GSDocViewGx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The recording jobs, each from VodActivity opened by a page's bridge call (cmd 4, playVod -> GSLive). */
@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    private static final String LESSON = "57726439"; // 10 min, video, 4 pages, 7 chats (1 censored), 7 questions
    private static final String SHORT = "20240901"; // 20 s, audio only
    /**
     * The controller is kept in a field so `rotate` and `recreate` act on the activity of the
     * current test.
     */
    private ActivityController<VodActivity> controller;

    private VodActivity open(String number, boolean wifi) {
        // The network has to be set before the activity starts; without Wi-Fi, the activity asks
        // for confirmation before joining, which the swipe-before-ready test relies on.
        started(wifi);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new GSEClassApi(page).invoke("{\"cmd\":4,\"domain\":\"school.test\",\"number\":\"" + number
                + "\",\"nickname\":\"小明\"}");
        // The intent the bridge call started is passed to `open(Intent)`, which asserts that it
        // targets VodActivity.
        return open(shadowOf(page).getNextStartedActivity());
    }

    private static void started(boolean wifi) {
        APPAplication.appStatus = APPAplication.APP_NORMAL; // started from the splash screen
        if (wifi) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network info marks a Wi-Fi network (subtype 0) as available and connected.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    private VodActivity open(Intent intent) {
        assertEquals(VodActivity.class.getName(), intent.getComponent().getClassName());
        // After setup, `idle(0)` runs tasks that are already due without moving the clock, so a
        // test starts at playback position 0.
        controller = Robolectric.buildActivity(VodActivity.class, intent).setup();
        idle(0);
        return controller.get();
    }

    private static void idle(long ms) {
        // `idleFor` advances the looper clock by `ms` and runs every task due by then; with 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int progress(Activity a) {
        return ((SeekBar) a.findViewById(R.id.player_seekbar_sk)).getProgress();
    }

    private static ListAdapter rows(Activity a, int listId) {
        // ListView wraps its adapter in a HeaderViewListAdapter once it has headers or footers.
        // Unwrapping gives counts and positions that leave those rows out.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(listId)).getAdapter()).getWrappedAdapter();
    }

    private static String docPage(Activity a) {
        return ((GSDocViewGx) a.findViewById(R.id.docView)).getPageTitle();
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The swipe runs along the view's vertical middle, so only its horizontal movement
        // matters.
        float y = v.getHeight() / 2f;
        // The four events are 50 ms apart, with a move at the midpoint between start and end.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The device turns as the screen asked; the activity handles it itself. */
    private void rotate(int orientation) {
        // Only the orientation of a copy of the current configuration is changed. The activity
        // handles the change itself, so it is not recreated and the caller's `a` stays valid.
        Configuration c = new Configuration(controller.get().getResources().getConfiguration());
        c.orientation = orientation;
        controller.configurationChange(c);
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(0);
    }

    @Test
    public void openShowsSubjectLengthAndPlays() {
        VodActivity a = open(LESSON, true);
        assertEquals("高一数学：函数的单调性", text(a, R.id.txtTitle));
        assertEquals(View.GONE, a.findViewById(R.id.linLoadView).getVisibility());
        // The seek bar counts milliseconds: 600000 is the 10-minute length shown as 10:00.
        assertEquals(600000, ((SeekBar) a.findViewById(R.id.player_seekbar_sk)).getMax());
        assertEquals("10:00", text(a, R.id.player_all_time_tv));
        // The video cover is hidden for this video recording and shown for the audio-only SHORT.
        assertEquals(View.GONE, a.findViewById(R.id.vodVideoCover).getVisibility());
        // Idling 5000 ms at normal speed moves progress from 0 to 5000, shown as 00:05.
        idle(5000);
        assertEquals(5000, progress(a));
        assertEquals("00:05", text(a, R.id.player_have_time_tv));
    }

    @Test
    public void mainFormWithVodOpensTheRecording() {
        started(true);
        MainActivity m = LiveClass.launchMain().get();
        ((TextView) m.findViewById(R.id.gs_domin)).setText("school.test");
        ((TextView) m.findViewById(R.id.gs_numble)).setText(LESSON);
        ((Spinner) m.findViewById(R.id.player_type_spinner)).setSelection(1); // 点播
        // Idling lets the spinner's selection reach the form before the join click reads it.
        idle(0);
        m.findViewById(R.id.gs_bnt_room_join).performClick();
        VodActivity a = open(shadowOf(m).getNextStartedActivity());
        assertFalse("the recording closed at once", a.isFinishing());
        assertEquals("高一数学：函数的单调性", text(a, R.id.txtTitle));
        assertEquals(600000, ((SeekBar) a.findViewById(R.id.player_seekbar_sk)).getMax());
    }

    @Test
    public void pauseStopsAndResumesPlayback() {
        VodActivity a = open(LESSON, true);
        View pause = a.findViewById(R.id.pause_play_iv);
        idle(2000);
        // Pausing at 2000 holds progress there through 5 s of idling. Resuming and idling 3000
        // more gives 5000, and the button's selected state marks paused.
        pause.performClick();
        idle(5000);
        assertTrue(pause.isSelected());
        assertEquals(2000, progress(a));
        pause.performClick();
        idle(3000);
        assertFalse(pause.isSelected());
        assertEquals(5000, progress(a));
    }

    @Test
    public void seekBarSeeksAndDocumentFollows() {
        VodActivity a = open(LESSON, true);
        assertEquals("课程导入", docPage(a));
        assertEquals(View.GONE, a.findViewById(R.id.relDef).getVisibility());
        SeekBar bar = a.findViewById(R.id.player_seekbar_sk);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // The seek bar listener is called the way a user drag would call it: start tracking, move
        // to 300000, stop. After 1 s, playback is at 301000 on the page for 5:00, and 180 s later
        // it is at 481000, on the last page.
        l.onStartTrackingTouch(bar);
        bar.setProgress(300000);
        l.onStopTrackingTouch(bar);
        idle(1000);
        assertEquals(301000, progress(a));
        assertEquals("例题讲解", docPage(a));
        idle(180000);
        assertEquals("课堂小结与练习", docPage(a));
    }

    @Test
    public void swipeOnVideoSeeksByItsWidth() {
        VodActivity a = open(LESSON, true);
        View top = a.findViewById(R.id.topFloatView);
        // The width must be laid out because the seek follows from it. A swipe across half the
        // width, from 1/4 to 3/4, moves half of the 600000 ms length, so progress goes from 0 to
        // 300000.
        int w = top.getWidth();
        assertTrue(w > 0);
        swipe(top, w / 4f, w * 3 / 4f);
        idle(0);
        assertEquals(300000, progress(a));
        assertEquals("例题讲解", docPage(a));
        // The seek popup shown during the swipe is hidden once the gesture ends.
        assertEquals(View.GONE, a.findViewById(R.id.seek_pop_ly).getVisibility());
    }

    @Test
    public void swipeBeforeTheRecordingIsReadySeeksNothing() {
        VodActivity a = open(LESSON, false); // mobile network: asks before joining
        View top = a.findViewById(R.id.topFloatView);
        // The swipe happens while the mobile-network dialog is still open. After confirming,
        // progress is still 0 and the first page is showing, so the early swipe moved nothing.
        swipe(top, 0, top.getWidth() / 2f);
        clickDialog(DialogInterface.BUTTON_POSITIVE); // continue on mobile
        assertEquals(0, progress(a));
        assertEquals("课程导入", docPage(a));
    }

    @Test
    public void speedPickerChangesRateAndSurvivesRecreate() {
        VodActivity a = open(LESSON, true);
        // The 2x option in the speed popup doubles playback: 3000 ms of idling gives 6000.
        a.findViewById(R.id.speed_rate_iv).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.speed_rate20_ly).performClick();
        idle(3000);
        assertEquals(6000, progress(a));
        assertFalse(pop.isShowing());
        controller.recreate(); // stopped first, so it comes back paused where it was, at 2x
        idle(0);
        // Recreation replaces the instance, so the activity is fetched again from the controller.
        // Playing for 2000 ms then moves progress from 6000 to 10000, which shows the 2x rate
        // survived.
        a = controller.get();
        assertEquals(6000, progress(a));
        a.findViewById(R.id.pause_play_iv).performClick();
        idle(2000);
        assertEquals(10000, progress(a));
    }

    @Test
    public void chapterTapSeeksToItsPage() {
        VodActivity a = open(LESSON, true);
        // The chapter tab shows the chapter list in place of the document, with one row for each
        // of the recording's 4 pages.
        a.findViewById(R.id.lyTab4).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vod_chapter_ly).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.docLayout).getVisibility());
        XListView lv = a.findViewById(R.id.vod_chapter_xlv);
        ListAdapter rows = rows(a, R.id.vod_chapter_xlv);
        assertEquals(4, rows.getCount());
        // Position 2 in the unwrapped adapter is the third chapter. `performItemClick` takes list
        // position 3 because of the header, and id 2.
        View row = rows.getView(2, null, lv);
        assertEquals("例题讲解", ((TextView) row.findViewById(R.id.chapter_title)).getText().toString());
        // The chapter time 00:05:00 equals the 300000 ms that progress is expected to reach after
        // the tap.
        assertEquals("00:05:00", ((TextView) row.findViewById(R.id.chapter_time)).getText().toString());
        lv.performItemClick(row, 3, 2); // the list's header is row 0
        idle(0);
        assertEquals(300000, progress(a));
        assertEquals("例题讲解", docPage(a));
    }

    @Test
    public void chatReplayReachesTheListAsPlaybackPassesIt() {
        VodActivity a = open(LESSON, true);
        a.findViewById(R.id.lyTab2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vod_chat_ly).getVisibility());
        // Chat messages enter the list only once playback passes their time: 2 by 10 s, and 3 by
        // 25 s. The first message is stamped 00:00:03.
        idle(10000);
        ListAdapter rows = rows(a, R.id.vod_chat_lv);
        assertEquals(2, rows.getCount());
        idle(15000); // the 20 s message was censored
        assertEquals(3, rows.getCount());
        VodChatMessage first = (VodChatMessage) rows.getItem(0);
        assertEquals("同学们好，我们开始上课", first.getText());
        View row = rows.getView(0, null, a.findViewById(R.id.vod_chat_lv));
        assertEquals("00:00:03", ((TextView) row.findViewById(R.id.time_tv)).getText().toString());
    }

    @Test
    public void questionsListPageOneThenTheNextOnPullUp() throws Exception {
        VodActivity a = open(LESSON, true);
        a.findViewById(R.id.lyTab3).performClick();
        ListAdapter rows = rows(a, R.id.qa_lv);
        // The first page of questions holds 5 rows; pulling up loads the remaining 2, making 7.
        assertEquals(5, rows.getCount());
        assertEquals("增函数和减函数怎么区分？", ((RtQaMsg) rows.getItem(0)).getQuestion());
        ((XListView) a.findViewById(R.id.qa_lv)).startLoadMore();
        // The loop waits at most 200 × 10 ms, about 2 s of real time, and stops as soon as the
        // seventh row arrives. Idling in each pass delivers results posted to the main thread.
        for (int i = 0; i < 200 && rows.getCount() < 7; i++) { // loadMore runs on the thread pool
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(7, rows.getCount());
        assertEquals("练习题要交吗？", ((RtQaMsg) rows.getItem(6)).getQuestion());
    }

    @Test
    public void fullScreenAndBack() {
        VodActivity a = open(LESSON, true);
        a.findViewById(R.id.full_screen_play_iv).performClick();
        // Full screen only requests landscape; the test then delivers the rotation itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        // Bit 0 of `getUIMode` is expected to be 1 in landscape full screen and 0 again after
        // returning to portrait.
        assertEquals(1, a.getUIMode() & 1);
        assertEquals(View.GONE, a.findViewById(R.id.midTabs).getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // In full screen, back returns to portrait instead of finishing the activity.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(0, a.getUIMode() & 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.midTabs).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void moreMenuOpensTheProblemReport() {
        VodActivity a = open(LESSON, true);
        a.findViewById(R.id.imgMore).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The LiveClass helper checks that the popup is aligned to the right of the more button.
        LiveClass.assertRightAligned(a.findViewById(R.id.imgMore), pop);
        pop.getContentView().findViewById(R.id.txtDiagnose).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DiagnoseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void endOfRecordingStopsAndPlayRestarts() {
        VodActivity a = open(SHORT, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.vodVideoCover).getVisibility()); // audio only
        // The 20 s SHORT recording stops at its end. After 21 s, the button shows paused and
        // progress stays at 20000 even after 3 s more. Pressing play restarts from 0, giving 2000
        // after 2 s.
        idle(21000);
        View pause = a.findViewById(R.id.pause_play_iv);
        assertTrue(pause.isSelected());
        assertEquals(20000, progress(a));
        idle(3000);
        assertEquals(20000, progress(a));
        pause.performClick();
        idle(2000);
        assertFalse(pause.isSelected());
        assertEquals(2000, progress(a));
    }

    @Test
    public void exitConfirmReleasesAndDeletesBothDatabases() {
        VodActivity a = open(LESSON, true);
        idle(4000);
        // After 4 s of playback, both replay databases exist on disk.
        assertTrue(a.getDatabasePath("GsPlayerChat.db").exists());
        assertTrue(a.getDatabasePath("GsPlayerQa.db").exists());
        // Back asks for confirmation; the positive button finishes the activity and deletes both
        // database files.
        a.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE); // 结束
        assertTrue(a.isFinishing());
        assertFalse(a.getDatabasePath("GsPlayerChat.db").exists());
        assertFalse(a.getDatabasePath("GsPlayerQa.db").exists());
        idle(5000);
        // Progress stays at 4000 through 5 more seconds, so playback has stopped after the exit.
        assertEquals(4000, progress(a));
    }

    @Test
    public void unknownNumberShowsFailureAndCloses() {
        // An unknown number shows a failure dialog whose message starts with the error text and
        // carries an error code; confirming it closes the activity.
        VodActivity a = open("11110000", true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("点播播放失败，请稍后重试[错误码:"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
