package com.gensee.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.gensee.app.APPAplication;
import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.player.Player;
import com.gensee.server.SchoolServer;
import com.gensee.server.ServerTestSupport;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.MainActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.PreferUtil;
import com.gensee.widget.x5webview.X5WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The live class as the app's start opens it (MainActivity's form → GSLive), against the room stand-in. */
public final class LiveClass {
    public static final String DOMAIN = "demo.school.local";

    private LiveClass() {
    }

    /** The app running normally on wifi, as a live class needs before it joins. */
    public static void online() {
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Fills MainActivity's form and joins; returns the intent GSLive started, or null. */
    public static Intent fromMain(ActivityController<MainActivity> main, String domain, String number, String joinPwd) {
        MainActivity m = main.get();
        ((EditText) m.findViewById(R.id.gs_domin)).setText(domain);
        ((EditText) m.findViewById(R.id.gs_numble)).setText(number);
        ((EditText) m.findViewById(R.id.gs_nickname_psw)).setText(joinPwd);
        ((EditText) m.findViewById(R.id.gs_nickroom)).setText("小明");
        m.findViewById(R.id.gs_bnt_room_join).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    /** MainActivity started from its own launcher entry in a new process (the app's status at its start value). */
    public static ActivityController<MainActivity> launchMain() {
        APPAplication.appStatus = APPAplication.APP_FORCE_KILLED;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The live class joined from MainActivity's launcher entry; it stays open. */
    public static ActivityController<LiveActivity> open(String number, String joinPwd) {
        Intent it = fromMain(launchMain(), DOMAIN, number, joinPwd);
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class, it).setup();
        idle(0);
        assertFalse("the class closed at once", c.get().isFinishing());
        return c;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** See ServerTestSupport.waitFor. */
    public static boolean waitFor(BooleanSupplier condition) {
        return ServerTestSupport.waitFor(condition);
    }

    /**
     * The school's pages as the launcher opens them (school server stand-in, school 10086); their web view,
     * once the first page is loaded (a page calls the bridge only then, and a late load would replace what
     * the call loads).
     */
    public static WebView pagesWeb() throws Exception {
        SchoolServer.start();
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "10086");
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class).setup().get();
        ViewGroup parent = pages.findViewById(R.id.webView1);
        WebView[] web = new WebView[1];
        assertTrue(waitFor(() -> {
            idle(20); // the page is set up by a delayed message
            if (parent.getChildCount() == 0) {
                return false;
            }
            View v = parent.getChildAt(parent.getChildCount() - 1);
            web[0] = v instanceof X5WebView ? (WebView) ((X5WebView) v).getView() : (WebView) v;
            return shadowOf(web[0]).getLastLoadedUrl() != null;
        }));
        return web[0];
    }

    public static Player room() {
        return PlayerLive.getIns().getmPlayer();
    }

    public static String dialogMsg() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** A menu opened under its button lines up with the button's right edge. */
    public static void assertRightAligned(View anchor, PopupWindow menu) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        View content = menu.getContentView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
        assertTrue(content.getWidth() > 0);
        assertEquals(at[0] + anchor.getWidth(), lp.x + content.getWidth());
    }
}
