/*
 * Drives joining a school by its code and then logging in, using Robolectric against the test
 * school server inherited from ServerTestSupport, along with that class's `server`, `nextStarted`,
 * `waitFor` and `dialogMessage`. `join` walks from JoinSelectActivity to NumberJoinActivity and
 * submits a code. `loginScreen` builds on it by joining with 10086 and starting LoginActivity from
 * the intent that results. Each test then checks three things: what the flow left in PreferUtil
 * (school code, school info, login info), which activity was started next, and which dialog
 * message was shown.
 */
package com.gensee.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.gensee.app.APPAplication;
import com.gensee.dezhou.R;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.server.SchoolServer;
import com.gensee.server.ServerTestSupport;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

/** Join a school by its code, then log in. */
@RunWith(RobolectricTestRunner.class)
public class JoinByCodeTest extends ServerTestSupport {

    /** JoinSelectActivity -> tv_input_code -> NumberJoinActivity, the code typed and joined. */
    private NumberJoinActivity join(String code) {
        // `setup()` runs the activity up to resumed, so its views exist before `findViewById`. The
        // click only records the start request, so the intent is read from the shadow and the next
        // activity is built from it by hand.
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        select.findViewById(R.id.tv_input_code).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        NumberJoinActivity activity = Robolectric.buildActivity(NumberJoinActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_school_code)).setText(code);
        // The join click sends a request to the server. Callers read the outcome through
        // `nextStarted` or `dialogMessage` rather than from this return value.
        activity.findViewById(R.id.tv_num_join).performClick();
        return activity;
    }

    private LoginActivity loginScreen(String account, String psw) {
        // Only code 10086 is joined here. The started intent carries `school_domain` into
        // LoginActivity, so every login test runs against that school.
        Intent intent = nextStarted(join("10086"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_psw)).setText(psw);
        return login;
    }

    @Test
    public void knownCodeSavesSchoolAndOpensLogin() throws Exception {
        NumberJoinActivity activity = join("10086");
        Intent next = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10086", next.getStringExtra("school_domain"));
        // `isFinishing` being true shows the join screen closed itself once it had started the
        // login screen.
        assertTrue(activity.isFinishing());

        assertEquals("10086", PreferUtil.getIns().getString("KEY_SCHOOL_CODE", ""));
        SchoolInfoEntity info = (SchoolInfoEntity) PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        // The login URL is the test server's base URL plus the school path, so later login
        // requests go to the local server.
        assertEquals(server.getBaseUrl() + "/school/10086/login", info.getLoginUrl());
        // The school info holds five tab items; index 3 is the fourth of them.
        assertEquals(5, info.getTabItems().size());
        assertEquals("消息", info.getTabItems().get(3).getText());
        // Stamped with the wall clock: fresh now, expired once the TTL has passed.
        assertFalse(info.isExpire());
        // Moving `updateTime` back by exactly `EXPIRE_TIME` already makes `isExpire` true, so the
        // boundary itself counts as expired.
        info.setUpdateTime(System.currentTimeMillis() - SchoolInfoEntity.EXPIRE_TIME);
        assertTrue(info.isExpire());

        // The sprite saved as tabIcon.png: a PNG 5 cells (48 px) wide.
        File icon = new File(APPAplication.appContext.getFilesDir(), "tabIcon.png");
        // The icon is written in the background, so the test polls until the file is longer than
        // 24 bytes. That covers the PNG signature and the IHDR header through its width and height
        // fields.
        assertTrue(waitFor(() -> icon.length() > 24));
        try (RandomAccessFile f = new RandomAccessFile(icon, "r")) {
            // In a PNG, offset 16 holds the image width as a big-endian int: 8 signature bytes,
            // then 4 length bytes and 4 type bytes. `readInt` reads big-endian, so five 48 px
            // cells give 240.
            f.seek(16);
            assertEquals(5 * 48, f.readInt());
        }
    }

    @Test
    public void expiredSchoolInfoIsFetchedAgainUnderTheLoading() {
        // A new entity with only its update time moved back counts as expired while holding no
        // other data.
        SchoolInfoEntity old = new SchoolInfoEntity();
        old.setUpdateTime(System.currentTimeMillis() - SchoolInfoEntity.EXPIRE_TIME);
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "10086");
        PreferUtil.getIns().putObject("KEY_SCHOOL_INFO", old);
        // Built without an intent, LoginActivity works only from the saved code and the expired
        // info. It shows a loading dialog while it fetches the school info again.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog hides once the fetch completes, and by then the saved info must be
        // fresh again.
        assertTrue(waitFor(() -> !loading.isShowing()));
        assertFalse(((SchoolInfoEntity) PreferUtil.getIns().getObject("KEY_SCHOOL_INFO")).isExpire());
    }

    @Test
    public void unknownCodeShowsInvalidSchool() {
        // The test server does not know code 99999, so the join is refused.
        NumberJoinActivity activity = join("99999");
        assertEquals(activity.getString(R.string.gs_invalide_school), dialogMessage());
        // No started intent and no finishing means the user stays on the join screen to try
        // another code.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverDownShowsConnectFailure() throws Exception {
        // With the server stopped, the join request cannot connect, which leads to the
        // connect-failure message rather than the invalid-school one.
        server.stop();
        try {
            NumberJoinActivity activity = join("10086");
            assertEquals(activity.getString(R.string.connect_req_connect_failure), dialogMessage());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restarting in `finally` runs even when an assertion fails, and it reassigns the
            // inherited `server` field to the new instance.
            server = SchoolServer.start();
        }
    }

    @Test
    public void goodAccountSavesLoginAndOpensPages() {
        LoginActivity login = loginScreen("student1", "pass1");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = nextStarted(login);
        assertEquals(PagesActivity.class.getName(), next.getComponent().getClassName());
        LoginInfoEntity info = (LoginInfoEntity) PreferUtil.getIns().getObject("KEY_LOGIN_INFO");
        // The saved cookies come from the session cookie the server returned for this login.
        assertTrue(info.getCookies().startsWith("ESCHOOL_SESSION="));
        assertEquals("student1", info.getUsername());
        // the password is not saved
        assertNull(info.getPassword());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        // The wrong password makes the server reply with an error, and its message text is shown
        // in the dialog exactly as sent.
        LoginActivity login = loginScreen("student1", "wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号或密码错误", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login leaves nothing under `KEY_LOGIN_INFO`.
        assertNull(PreferUtil.getIns().getObject("KEY_LOGIN_INFO"));
    }

    @Test
    public void buttonsEnabledOnlyWithTextAndLinksLeave() {
        // Built without an intent and with no saved code yet, the code field starts empty.
        NumberJoinActivity join = Robolectric.buildActivity(NumberJoinActivity.class).setup().get();
        EditText code = join.findViewById(R.id.et_school_code);
        // The join button follows the code field: it is disabled when the field is empty and
        // enabled at one character. The test checks both directions.
        assertFalse(join.findViewById(R.id.tv_num_join).isEnabled());
        code.setText("1");
        assertTrue(join.findViewById(R.id.tv_num_join).isEnabled());
        code.setText("");
        assertFalse(join.findViewById(R.id.tv_num_join).isEnabled());
        join.findViewById(R.id.iv_back).performClick();
        assertTrue(join.isFinishing());

        // The saved code is filled in, so the button starts enabled.
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "20168");
        // A fresh instance reads the saved code during setup, which is why the button is already
        // enabled.
        join = Robolectric.buildActivity(NumberJoinActivity.class).setup().get();
        assertEquals("20168", ((EditText) join.findViewById(R.id.et_school_code)).getText().toString());
        assertTrue(join.findViewById(R.id.tv_num_join).isEnabled());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button needs both the account and the password to be non-empty; clearing
        // either one disables it again.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("student1");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("x");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        // The change-school link starts JoinSelectActivity and finishes the login screen.
        login.findViewById(R.id.tv_change_school_code).performClick();
        assertEquals(JoinSelectActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
