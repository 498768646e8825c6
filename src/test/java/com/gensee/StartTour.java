/*
 * Walks the app under Robolectric from the welcome screen to the pages screen against a stub
 * SchoolServer. It then uses the pages' GSEClassApi bridge to open two more screens, acts as
 * student and teacher in the first, and backs out of each. Every screen is opened from the intent
 * the one before started and advanced by idle and settle on the main looper. show records each
 * screen as printed texts plus a numbered PNG.
 */
package com.gensee;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.eschool.api.IGSEClassApi;
import com.gensee.server.SchoolServer;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.WelcomeActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.LoginActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.utils.PreferUtil;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;
import com.gensee.widget.x5webview.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The app's start as a new user walks it (README "Running the app"): prints each screen's activity and
 * texts, saves a PNG of it under target/tour/; a step that does not happen ends the walk there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {
    // a school and account of stubs/com/gensee/server/schools.json, a room of stubs/live_rooms.txt,
    // a recording of stubs/com/gensee/vod/data/
    private static final String PLAY = "\"serviceType\":\"training\",\"domain\":\"demo.school.local\",\"number\":";
    /**
     * Numbers the PNGs in walk order.
     */
    private int shots;

    @Test
    public void tour() throws Exception {
        // Stopped in finally, so a failed step still shuts the stub server down.
        SchoolServer server = SchoolServer.start();
        try {
            // A -Dtour.schoolCode value is saved before the first screen opens.
            String code = System.getProperty("tour.schoolCode", "");
            if (!code.isEmpty()) {
                PreferUtil.getIns().putString("KEY_SCHOOL_CODE", code);
            }
            var app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            // Reports a connected Wi-Fi network to the app's connectivity checks.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
            File dir = new File("target/tour");
            dir.mkdirs();
            for (File old : dir.listFiles()) {
                old.delete();
            }
            var c = open(null, new Intent(app, WelcomeActivity.class));
            // Each pass acts on the current screen, then waits for the intent it starts and opens
            // that screen. Screens without a branch, such as WelcomeActivity, are only waited on,
            // until a PagesActivity comes up.
            for (Activity a = c.get(); !(a instanceof PagesActivity); a = (c = open(c, next(a))).get()) {
                if (a instanceof JoinSelectActivity) {
                    tap(a, R.id.tv_input_code);
                } else if (a instanceof NumberJoinActivity) {
                    type(a, R.id.et_school_code, "10086");
                    show(a, "typed");
                    tap(a, R.id.tv_num_join);
                } else if (a instanceof LoginActivity) {
                    type(a, R.id.et_login_account, "student1");
                    type(a, R.id.et_login_psw, "pass1");
                    show(a, "typed");
                    tap(a, R.id.btn_login);
                }
            }
            pages(c);
        } finally {
            server.stop();
        }
    }

    /**
     * Needs the controller of a running PagesActivity; each bridge call pauses that activity and
     * each leave brings it back.
     */
    private void pages(ActivityController<?> c) throws Exception {
        Activity p = c.get();
        ViewGroup parent = p.findViewById(R.id.webView1);
        // getChildAt returns null for an empty container, so await polls until the web view has
        // been added.
        View v = await("web view", p, () -> parent.getChildAt(parent.getChildCount() - 1));
        // An X5WebView is unwrapped with getView() to reach the platform WebView that Robolectric
        // shadows.
        WebView web = v instanceof X5WebView ? (WebView) ((X5WebView) v).getView() : (WebView) v;
        String url = await("page loaded", p, () -> shadowOf(web).getLastLoadedUrl());
        // The shadow only records loadUrl, so onPageFinished is called by hand to run the app's
        // page-loaded handling.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        show(p, "loaded " + url);
        IGSEClassApi api = (IGSEClassApi) shadowOf(web).getJavascriptInterface("GSEClassApi");

        var lc = bridge(c, api, "{\"cmd\":3," + PLAY + "\"20001\",\"password\":\"\"}");
        Activity live = lc.get();
        // The teacher-side events below are called straight on the player PlayerLive holds.
        var room = PlayerLive.getIns().getmPlayer();
        say("teacher: setClassStatus startVideo showDocPage otherChat");
        room.setClassStatus(1);
        room.startVideo();
        room.showDocPage(1, 800, 600);
        room.otherChat(1001, "王老师", 1, "同学们好，今天学习一次函数", null);
        touch(live, live.findViewById(R.id.videoLayout).findViewById(R.id.rlVideoView));
        var vote = new VotePlayerGroup("v1", "课堂投票", "publish");
        var q = new VotePlayerQuestion("q1", "y=2x+1 是一次函数吗？", "single");
        q.getM_answers().add(new VotePlayerAnswer("a1", "是", true));
        q.getM_answers().add(new VotePlayerAnswer("a2", "不是", false));
        vote.getM_questions().add(q);
        say("teacher: publishVote");
        room.publishVote(vote);
        show(live, "vote");
        say("picks \"是\"");
        ((RadioGroup) ((ViewGroup) live.findViewById(R.id.vote_questions_ly)).getChildAt(1)).getChildAt(0).performClick();
        tap(live, R.id.vote_submit_btn);
        say("teacher: inviteMic(true)");
        room.inviteMic(true);
        show(live, "mic invitation");
        answer();
        show(live, "mic open");
        tap(live, R.id.live_tab_content_tv);
        show(live, "tab");
        leave(c, lc);

        // settle gives the second screen three more seconds of looper time before the tap.
        var vc = bridge(c, api, "{\"cmd\":4," + PLAY + "\"57726439\",\"password\":\"\"}");
        settle(3000);
        touch(vc.get(), vc.get().findViewById(R.id.topFloatView));
        leave(c, vc);

        // Each back press on the pages screen prints the newest toast; the line after the loop
        // says whether the activity is finishing.
        for (int i = 0; i < 2; i++) {
            say("back");
            p.onBackPressed();
            idle(0);
            System.out.println("   toast: " + ((TextView) ShadowToast.getLatestToast().getView()).getText());
        }
        System.out.println("== " + p.getClass().getName() + (p.isFinishing() ? " finishing: the app exits" : " stays"));
    }

    /**
     * Prints the bridge's return value, then opens the screen the pages activity starts; open
     * pauses and stops the pages without destroying them unless they are finishing, so leave can
     * restart them.
     */
    private ActivityController<?> bridge(ActivityController<?> pages, IGSEClassApi api, String json) throws Exception {
        say("page: GSEClassApi.invoke(" + json + ") = " + api.invoke(json));
        return open(pages, next(pages.get()));
    }

    /** Back, the exit confirmed; the pages come back. */
    private void leave(ActivityController<?> pages, ActivityController<?> c) throws Exception {
        Activity a = c.get();
        say("back");
        a.onBackPressed();
        show(a, "back");
        answer();
        show(a, "left");
        // The screen must be finishing after the confirmed exit, or the test fails here.
        if (!a.isFinishing()) {
            throw new AssertionError("the walk stops: " + a.getClass().getName() + " stays");
        }
        // Destroys the left screen, then restarts and resumes the pages, as returning to them
        // would.
        c.pause().stop().destroy();
        pages.restart().resume();
        idle(0);
    }

    private static void answer() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The positive button is clicked whatever its label; a missing or hidden dialog fails the
        // test.
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            throw new AssertionError("the walk stops: no dialog");
        }
        var b = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        say("taps \"" + b.getText() + "\"");
        b.performClick();
        idle(0);
    }

    /** The screen the intent names (the one before stopped, destroyed if finishing), settled and shown. */
    private ActivityController<?> open(ActivityController<?> before, Intent it) throws Exception {
        if (before != null) {
            // Paused and stopped as when the new screen covers it; destroyed only if it has
            // already finished.
            before.pause().stop();
            if (before.get().isFinishing()) {
                before.destroy();
            }
        }
        // The class comes from the intent's component and is built with that intent, so its extras
        // arrive; setup runs create through resume.
        var c = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
                .setup();
        settle(3000);
        show(c.get(), null);
        return c;
    }

    /**
     * Each step sleeps 50 ms of real time so background threads can progress, and advances the
     * looper 100 ms: settle(3000) takes 30 steps, about 1.5 s of real time.
     */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(50);
            idle(100);
        }
    }

    /** The screen started next (not the permission request); waits for the app's HTTP threads. */
    private Intent next(Activity a) throws Exception {
        // getNextStartedActivity consumes what it returns, so intents with no component are
        // dropped; a null result keeps await polling.
        return await("a next screen", a, () -> {
            Intent it;
            do {
                it = shadowOf(a).getNextStartedActivity();
            } while (it != null && it.getComponent() == null);
            return it;
        });
    }

    /**
     * Polls every 20 ms, running due looper tasks between tries; after 20 s of real time it saves
     * a stuck shot and fails.
     */
    private <T> T await(String what, Activity a, Supplier<T> s) throws Exception {
        T t;
        for (long end = System.currentTimeMillis() + 20000; (t = s.get()) == null; idle(0)) {
            if (System.currentTimeMillis() > end) {
                show(a, "stuck");
                throw new AssertionError("the walk stops at " + a.getClass().getSimpleName() + ": no " + what);
            }
            Thread.sleep(20);
        }
        return t;
    }

    private static void say(String s) {
        System.out.println(">> " + s);
    }

    /**
     * Advances the main looper clock by ms and runs the tasks due by then; 0 runs only those due
     * now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(Activity a, int id) {
        TextView v = a.findViewById(id);
        say("taps \"" + v.getText() + "\"");
        v.performClick();
        idle(0);
    }

    /**
     * Unlike tap, no idle follows the text change.
     */
    private static void type(Activity a, int id, String text) {
        say("types " + text);
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Sends a down at (10, 10) in the view's coordinates and an up 50 ms later, then allows 400 ms
     * of looper time for delayed handlers before the shot.
     */
    private void touch(Activity a, View v) throws Exception {
        say("taps the video");
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(400);
        show(a, "video tapped");
    }

    /** Prints the screen's (and an open dialog's) texts, saves a PNG of both. */
    private void show(Activity a, String label) throws Exception {
        idle(0);
        View decor = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getName() + (label == null ? "" : " (" + label + ")"));
        System.out.println("   " + String.join(" | ", texts(decor, new ArrayList<>())));
        // With the class qualifiers the screen is 720 by 1280 px (360 by 640 dp at xhdpi's 2x),
        // and native graphics mode draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            System.out.println("   [dialog] " + String.join(" | ", texts(dv, new ArrayList<>())));
            // A 50% black dim (alpha 0x80) goes under the centred dialog: a 600 px wide dialog on
            // 720 px starts at x = 60.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // The counter rises before use, so the first file is 01-WelcomeActivity.png.
        File png = new File("target/tour", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    /** The texts shown, an empty field's hint in brackets. */
    private static List<String> texts(View v, List<String> texts) {
        // Depth-first over shown views only; an EditText takes the TextView branch.
        if (v.isShown() && v instanceof TextView) {
            TextView tv = (TextView) v;
            // Applying the transformation prints a password field as the dots it displays.
            CharSequence text = tv.getTransformationMethod() == null ? tv.getText()
                    : tv.getTransformationMethod().getTransformation(tv.getText(), tv);
            CharSequence hint = tv.getHint();
            String t = text.length() == 0 && v instanceof EditText && hint != null ? "[" + hint + "]" : text.toString().trim();
            if (!t.isEmpty()) {
                texts.add(t);
            }
        } else if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
