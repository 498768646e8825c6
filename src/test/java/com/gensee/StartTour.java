package com.gensee;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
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
import com.gensee.player.Player;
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
 * The app's start under Robolectric: `mvn -q test -Dtest=StartTour`. Launches WelcomeActivity against the
 * school server stand-in and does what a new user does on each screen: joins school 10086, logs in, and from
 * the page makes the bridge's calls (cmd 3: live class 20001, the teacher acting; cmd 4: recording 57726439),
 * backs out and exits. Prints each screen's activity and texts, saves a PNG under target/tour/; a step that
 * does not happen ends the walk there. -Dtour.schoolCode=CODE starts with that school saved (at its pages).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {
    // of stubs/com/gensee/server/schools.json, stubs/live_rooms.txt and stubs/com/gensee/vod/data/
    private static final String SCHOOL = "10086", USER = "student1", PSW = "pass1";
    private static final String PLAY = "\"serviceType\":\"training\",\"domain\":\"demo.school.local\",\"number\":";
    private int shots;

    @Test
    public void tour() throws Exception {
        SchoolServer server = SchoolServer.start();
        try {
            String code = System.getProperty("tour.schoolCode");
            if (code != null && !code.isEmpty()) {
                PreferUtil.getIns().putString("KEY_SCHOOL_CODE", code);
            }
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
            new File("target/tour").mkdirs();
            ActivityController<? extends Activity> c = open(null, new Intent(app, WelcomeActivity.class));
            for (Activity a = c.get(); !(a instanceof PagesActivity); a = (c = open(c, next(a))).get()) {
                if (a instanceof JoinSelectActivity) {
                    tap(a, R.id.tv_input_code);
                } else if (a instanceof NumberJoinActivity) {
                    type(a, R.id.et_school_code, SCHOOL);
                    tap(a, R.id.tv_num_join);
                } else if (a instanceof LoginActivity) {
                    type(a, R.id.et_login_account, USER);
                    type(a, R.id.et_login_psw, PSW);
                    tap(a, R.id.btn_login);
                }
            }
            pages(c);
        } finally {
            server.stop();
        }
    }

    private void pages(ActivityController<? extends Activity> c) throws Exception {
        Activity p = c.get();
        ViewGroup parent = p.findViewById(R.id.webView1);
        View v = await("the page", p, () -> parent.getChildCount() > 0 ? parent.getChildAt(parent.getChildCount() - 1) : null);
        WebView web = v instanceof X5WebView ? (WebView) ((X5WebView) v).getView() : (WebView) v;
        String url = await("the page", p, () -> shadowOf(web).getLastLoadedUrl());
        System.out.println(">> the web view loads " + url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        show(p, "page loaded");
        IGSEClassApi api = (IGSEClassApi) shadowOf(web).getJavascriptInterface("GSEClassApi");

        ActivityController<? extends Activity> lc = bridge(c, api, "{\"cmd\":3," + PLAY + "\"20001\",\"password\":\"\"}");
        Activity live = lc.get();
        Player room = PlayerLive.getIns().getmPlayer();
        System.out.println(">> teacher: setClassStatus(1) startVideo() showDocPage(1,800,600) otherChat sysMsg");
        room.setClassStatus(1);
        room.startVideo();
        room.showDocPage(1, 800, 600);
        room.otherChat(1001, "王老师", 1, "同学们好，今天学习一次函数", null);
        room.sysMsg("王老师 开始上课");
        touch(live, live.findViewById(R.id.videoLayout).findViewById(R.id.rlVideoView));
        VotePlayerGroup vote = new VotePlayerGroup("t1", "课堂投票", "publish");
        VotePlayerQuestion q = new VotePlayerQuestion("t1q", "y=2x+1 是一次函数吗？", "single");
        q.getM_answers().add(new VotePlayerAnswer("t1a0", "是", true));
        q.getM_answers().add(new VotePlayerAnswer("t1a1", "不是", false));
        vote.getM_questions().add(q);
        System.out.println(">> teacher: publishVote");
        room.publishVote(vote);
        show(live, "vote");
        System.out.println(">> picks the first answer");
        ((RadioGroup) ((ViewGroup) live.findViewById(R.id.vote_questions_ly)).getChildAt(1)).getChildAt(0).performClick();
        tap(live, R.id.vote_submit_btn);
        System.out.println(">> teacher: inviteMic(true)");
        room.inviteMic(true);
        show(live, "mic invitation");
        answer();
        show(live, "mic open");
        leave(c, lc);

        ActivityController<? extends Activity> vc = bridge(c, api, "{\"cmd\":4," + PLAY + "\"57726439\",\"password\":\"\"}");
        settle(3000);
        touch(vc.get(), vc.get().findViewById(R.id.topFloatView));
        leave(c, vc);

        for (int i = 0; i < 2; i++) {
            System.out.println(">> back");
            p.onBackPressed();
            idle(0);
            System.out.println("   toast: " + ((TextView) ShadowToast.getLatestToast().getView()).getText());
        }
        System.out.println("== " + p.getClass().getName() + (p.isFinishing() ? ": finishing, the app exits" : ": stays"));
    }

    /** A page's bridge call; the screen it opens. */
    private ActivityController<? extends Activity> bridge(ActivityController<? extends Activity> pages,
            IGSEClassApi api, String json) throws Exception {
        System.out.println(">> page: GSEClassApi.invoke(" + json + ") = " + api.invoke(json));
        return open(pages, next(pages.get()));
    }

    /** Back, the exit confirm, the screen closes; the pages come back. */
    private void leave(ActivityController<? extends Activity> pages, ActivityController<? extends Activity> c)
            throws Exception {
        Activity a = c.get();
        System.out.println(">> back");
        a.onBackPressed();
        show(a, "back");
        answer();
        show(a, "left");
        if (!a.isFinishing()) {
            throw new AssertionError("the walk stops: " + a.getClass().getSimpleName() + " did not close");
        }
        c.pause().stop().destroy();
        pages.restart().resume();
        idle(0);
    }

    private static void answer() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            throw new AssertionError("the walk stops: no dialog to answer");
        }
        TextView b = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        System.out.println(">> taps \"" + b.getText() + "\"");
        b.performClick();
        idle(0);
    }

    /** Builds the screen the intent names (the one before stopped, or destroyed if finishing), lets it settle, shows it. */
    private ActivityController<? extends Activity> open(ActivityController<? extends Activity> before, Intent it)
            throws Exception {
        if (before != null) {
            before.pause().stop();
            if (before.get().isFinishing()) {
                before.destroy();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup();
        settle(3000);
        show(c.get(), null);
        return c;
    }

    /** Lets the screens do what they do by themselves for ms of their clock (timers, the server, playback). */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(50);
            idle(100);
        }
    }

    /** The screen started next (the system's permission request skipped), waiting for the app's HTTP threads. */
    private Intent next(Activity a) throws Exception {
        return await("a next screen", a, () -> {
            Intent it;
            do {
                it = shadowOf(a).getNextStartedActivity();
            } while (it != null && it.getComponent() == null);
            return it;
        });
    }

    private <T> T await(String what, Activity a, Supplier<T> s) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (T t = s.get(); ; t = s.get()) {
            if (t != null) {
                return t;
            }
            if (System.currentTimeMillis() > end) {
                show(a, "stuck");
                throw new AssertionError("the walk stops at " + a.getClass().getSimpleName() + ": no " + what);
            }
            Thread.sleep(20);
            idle(0);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(Activity a, int id) throws Exception {
        TextView v = a.findViewById(id);
        System.out.println(">> taps \"" + v.getText() + "\"");
        v.performClick();
        idle(0);
    }

    private void type(Activity a, int id, String text) throws Exception {
        System.out.println(">> types " + text);
        ((EditText) a.findViewById(id)).setText(text);
        show(a, "typed");
    }

    /** A tap on the video (its controls and title show for a while). */
    private void touch(Activity a, View v) throws Exception {
        System.out.println(">> taps the video");
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(400);
        show(a, "video tapped");
    }

    /** Prints the screen's texts (and an open dialog's) and saves it, the dialog drawn over it, as a PNG. */
    private void show(Activity a, String label) throws Exception {
        idle(0);
        View decor = layout(a.getWindow().getDecorView(), a, 1);
        System.out.println("== " + a.getClass().getName() + (label == null ? "" : " (" + label + ")"));
        System.out.println("   " + String.join(" | ", texts(decor, new ArrayList<String>())));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View dv = layout(d.getWindow().getDecorView(), a, 0.9);
            System.out.println("   [dialog] " + String.join(" | ", texts(dv, new ArrayList<String>())));
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        File png = new File("target/tour", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    private static View layout(View v, Activity a, double part) {
        if (v.getWidth() == 0) {
            int w = a.getResources().getDisplayMetrics().widthPixels;
            int h = a.getResources().getDisplayMetrics().heightPixels;
            v.measure(View.MeasureSpec.makeMeasureSpec((int) (w * part), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, part < 1 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        return v;
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text.length() == 0 && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString().trim());
            }
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
