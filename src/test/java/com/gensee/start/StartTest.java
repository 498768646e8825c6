/*
 * Covers the app's start-up screens under Robolectric. These are WelcomeActivity's permission
 * request and its delayed hand-off to JoinSelectActivity or PagesActivity, chosen by whether a
 * school code is saved, plus JoinSelectActivity's buttons and the restart at WelcomeActivity when
 * appStatus marks a killed process. It also checks ActivityManager's exit and its dropping of
 * destroyed screens, checkResp, and PermissionsHelper's dispatch to annotated methods by request
 * code. setUp marks the process as killed, so each test that builds a screen other than
 * WelcomeActivity sets APP_NORMAL first, unless the restart is what it checks. Time moves only by
 * idling the main looper, and next() reads the intents that were started.
 */
package com.gensee.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.app.ActivityManager;
import com.gensee.dezhou.R;
import com.gensee.entity.BaseEntity;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.WelcomeActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.ui.join.ScanActivity;
import com.gensee.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Granting all three of these lets WelcomeActivity go on without asking.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Before
    public void setUp() {
        // Reset before every test, because appStatus is static and each test starts from the
        // killed state.
        APPAplication.appStatus = APPAplication.APP_FORCE_KILLED;
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the delayed tasks that fall due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String next(Activity activity) {
        Intent it;
        // Each call consumes one queued intent. The loop returns the class of the first one naming
        // a component, or null when none is queued.
        do {
            it = shadowOf(activity).getNextStartedActivity();
        } while (it != null && it.getComponent() == null); // the system's permission request
        return it == null ? null : it.getComponent().getClassName();
    }

    @Test
    public void startWithoutSchoolCodeShowsVersionThenJoinSelect() {
        grant();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("v1.0.0", ((TextView) welcome.findViewById(R.id.tvVersionName)).getText().toString());
        // Nothing is started before the delay has passed.
        assertNull(next(welcome));
        // After 600 ms of looper time the hand-off has run.
        idle(600);
        assertEquals(JoinSelectActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startWithSchoolCodeGoesToPages() {
        grant();
        // A saved school code sends the start to PagesActivity instead of JoinSelectActivity.
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "1001");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(600);
        assertEquals(PagesActivity.class.getName(), next(welcome));
    }

    @Test
    public void startAsksPermissionsAndGoesOnWhenDenied() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(600);
        ShadowActivity.PermissionsRequest req = shadowOf(welcome).getLastRequestedPermission();
        // WelcomeActivity asks with request code 1000, for the same three permissions.
        assertEquals(1000, req.requestCode);
        assertEquals(3, req.requestedPermissions.length);
        assertNull(next(welcome));
        // Answering with all three denied still lets start-up go on to JoinSelectActivity.
        welcome.onRequestPermissionsResult(1000, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(JoinSelectActivity.class.getName(), next(welcome));
    }

    @Test
    public void joinSelectOpensScanAndNumberJoin() {
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        select.findViewById(R.id.iv_qr).performClick();
        assertEquals(ScanActivity.class.getName(), next(select));
        select.findViewById(R.id.tv_input_code).performClick();
        assertEquals(NumberJoinActivity.class.getName(), next(select));
    }

    @Test
    public void screenOfKilledProcessRestartsAtWelcome() {
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        // With appStatus still APP_FORCE_KILLED from setUp, the screen starts WelcomeActivity and
        // finishes itself.
        assertEquals(WelcomeActivity.class.getName(), next(select));
        assertTrue(select.isFinishing());
    }

    @Test
    public void exitAppFinishesEveryScreenAndDestroyedOnesAreDropped() {
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        JoinSelectActivity first = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        ActivityController<JoinSelectActivity> second = Robolectric.buildActivity(JoinSelectActivity.class).setup();
        JoinSelectActivity third = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        // Destroying the second screen removes it from ActivityManager, so pop for it returns
        // null.
        second.pause().stop().destroy();
        assertNull(ActivityManager.getIns().pop(second.get()));
        // exitApp from the third screen also finishes the first. The destroyed second screen is no
        // longer tracked.
        third.exitApp();
        assertTrue(first.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void checkRespNeedsHttpAndBodyOkAndShowsTheMessage() {
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        BaseEntity ok = new BaseEntity();
        ok.setHttpResultcode(200);
        ok.setCode(200);
        // A response passes only when both the HTTP code and the body code are 200.
        assertTrue(select.checkResp(ok));
        BaseEntity invalid = new BaseEntity();
        invalid.setHttpResultcode(200);
        invalid.setCode(404);
        invalid.setMessage("学校不存在");
        // With false as the second argument, a failed check shows no dialog.
        assertFalse(select.checkResp(invalid, false));
        assertNull(ShadowDialog.getLatestDialog());
        // The one-argument form shows an AlertDialog with the entity's message.
        assertFalse(select.checkResp(invalid));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("学校不存在", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void permissionHelperCallsTheMethodOfTheRequestCode() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        // The permissions are not yet granted, so the helper issues a real request with code 7.
        PermissionsHelper.with(probe).requestCode(7).requestPermission(PERMS).request();
        assertEquals(7, shadowOf(probe).getLastRequestedPermission().requestCode);
        assertEquals("", probe.calls);
        // A result while the permissions are still missing calls the @PermissionFail(requestCode =
        // 7) method.
        PermissionsHelper.requestPermissionResult(probe, 7, PERMS);
        assertEquals("fail7 ", probe.calls);
        grant();
        // After they are granted, the same result calls the @PermissionSucceed(requestCode = 7)
        // method instead.
        PermissionsHelper.requestPermissionResult(probe, 7, PERMS);
        assertEquals("fail7 ok7 ", probe.calls);
        // already granted: no request, the granted method at once
        PermissionsHelper.with(probe).requestCode(8).requestPermission(PERMS).request();
        assertEquals("fail7 ok7 ok8 ", probe.calls);
    }

    /**
     * Records in calls, in order, which annotated method the helper called. Only code 7 has a fail
     * method.
     */
    public static class Probe extends Activity {
        String calls = "";

        @PermissionSucceed(requestCode = 7)
        protected void ok7() {
            calls += "ok7 ";
        }

        @PermissionFail(requestCode = 7)
        protected void fail7() {
            calls += "fail7 ";
        }

        @PermissionSucceed(requestCode = 8)
        protected void ok8() {
            calls += "ok8 ";
        }
    }
}
