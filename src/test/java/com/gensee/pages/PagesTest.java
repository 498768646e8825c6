/*
 * Drives PagesActivity under Robolectric against the SchoolServer that ServerTestSupport starts:
 * each test saves a school code, builds the activity and waits until a web engine sits in webView1
 * and has loaded a URL. The helpers look up the current engine on every call, as the last child of
 * that container, and unwrap X5WebView to its inner WebView. As a result lastUrl, pageFinished and
 * invoke act on whichever engine is current, including after a fallback. pageFinished and invoke
 * feed callbacks in by hand and then idle the main looper, so that UI work the activity posts is
 * applied before the assertions. The tests cover the login URL and cookies, the tab bar, bridge
 * commands, the diagnose report upload, the load-error fallback, changing school and back presses.
 */
package com.gensee.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.eschool.api.IGSEClassApi;
import com.gensee.server.SchoolServer;
import com.gensee.server.ServerTestSupport;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.upload.LogProperty;
import com.gensee.widget.GSWebView;
import com.gensee.widget.x5webview.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The school's pages, opened as the launcher does with a school code saved. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends ServerTestSupport {
    /**
     * Set by open() and read by every test that checks views or loads.
     */
    private PagesActivity activity;
    /**
     * Base of the school's pages. Every expected URL is this value plus a relative part such as
     * "login?..." or "tab/1".
     */
    private String home;

    /** WelcomeActivity's way in: KEY_SCHOOL_CODE saved, PagesActivity started; waits for the first page. */
    private void open(String code) {
        // For code "10086" this gives the server's base URL followed by "/school/10086/".
        home = server.getBaseUrl() + "/school/" + code + "/";
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", code);
        activity = Robolectric.buildActivity(PagesActivity.class).setup().get();
        // The first load depends on the app's HTTP threads, so waitFor polls with real sleeps
        // instead of a single idle.
        assertTrue(waitFor(() -> engine() != null && lastUrl() != null));
    }

    private View engine() {
        ViewGroup parent = activity.findViewById(R.id.webView1);
        // A fallback adds a new engine to the container. The last child is the current one, and
        // the test at 316 shows that only one child remains.
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    private WebView webView() {
        View v = engine();
        // X5WebView is not a WebView itself. Its getView() gives the inner WebView, and the
        // Robolectric shadow records loads on that inner view.
        return v instanceof X5WebView ? (WebView) ((X5WebView) v).getView() : (WebView) v;
    }

    private String lastUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private void pageFinished(String url) {
        // Robolectric never finishes a load by itself, so the test calls the registered client's
        // onPageFinished as a real page would.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String invoke(String json) {
        // Calls the object registered under "GSEClassApi" as the page's JavaScript would. The
        // return value is the bridge's reply string.
        String ret = ((IGSEClassApi) shadowOf(webView()).getJavascriptInterface("GSEClassApi")).invoke(json);
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private ViewGroup tabs() {
        return activity.findViewById(R.id.float_btns_ly);
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean tabSelected(int i) {
        // A tab's selection is read from its text view, not from the tab container.
        return tabs().getChildAt(i).findViewById(R.id.tab_item_tv).isSelected();
    }

    @Test
    public void opensLoginPageWithLoginSuffixAndSchoolTabs() {
        LoginInfoEntity login = new LoginInfoEntity();
        // The space in the token shows up as "+" in the expected login URL at 174.
        login.setToken("t k");
        login.setUserId("7");
        login.setCookies("ESCHOOL_SESSION=abc; theme=dark");
        PreferUtil.getIns().putObject("KEY_LOGIN_INFO", login);
        // A login stored before the activity starts is what makes the first URL
        // "login?token=...&userId=...&extra=" instead of bare "login".
        open("10086");

        assertTrue(engine() instanceof X5WebView);
        // The extra value is empty because the stored login never sets one.
        assertEquals(home + "login?token=t+k&userId=7&extra=", lastUrl());
        // The stored login's cookies are set for the page's host.
        String cookies = CookieManager.getInstance().getCookie(server.getBaseUrl() + "/");
        // The cookie string is passed as the failure message, so a mismatch shows what was
        // actually set.
        assertTrue(cookies, cookies.contains("ESCHOOL_SESSION=abc") && cookies.contains("theme=dark"));
        // The tab count and titles come from the school served for code 10086.
        assertEquals(5, tabs().getChildCount());
        String[] titles = {"首页", "课程", "直播", "消息", "我的"};
        for (int i = 0; i < 5; i++) {
            TextView tv = tabs().getChildAt(i).findViewById(R.id.tab_item_tv);
            assertEquals(titles[i], tv.getText().toString());
            assertNotNull(((ImageView) tabs().getChildAt(i).findViewById(R.id.tab_item_iv)).getDrawable());
        }
        assertTrue(tabSelected(0));
        // The login page: change-school and the version shown, no bottom bar.
        pageFinished(lastUrl());
        // A finished login page shows change-school and the version and hides the bottom bar,
        // which is the reverse of an ordinary tab page at 201.
        assertTrue(visible(R.id.btn_change_school));
        assertTrue(visible(R.id.tvVersionName));
        assertFalse(visible(R.id.bottom_ly));
    }

    @Test
    public void tabTapSelectsTabAndLoadsItsUrl() {
        open("10086");
        tabs().getChildAt(1).performClick();
        // No login is stored in this test, so the tab URL carries no token query.
        assertEquals(home + "tab/1", lastUrl());
        assertTrue(tabSelected(1));
        assertFalse(tabSelected(0));
        pageFinished(home + "tab/1");
        assertTrue(visible(R.id.bottom_ly));
        assertFalse(visible(R.id.btn_change_school));
        assertFalse(visible(R.id.tvVersionName));
        // The fifth tab (profile) shows the change-school button.
        tabs().getChildAt(4).performClick();
        assertEquals(home + "tab/4", lastUrl());
        pageFinished(home + "tab/4");
        assertTrue(visible(R.id.btn_change_school));
    }

    @Test
    public void bridgeLoginThenLogout() {
        open("10086");
        // cmd 1 with result "1" stores a login and replies "0". The userId string "null" is stored
        // as an empty string, as 220 checks.
        assertEquals("0", invoke("{\"cmd\":1,\"result\":\"1\",\"cookies\":\"S=sess42\",\"token\":\"tk\","
                + "\"userId\":\"null\",\"extra\":\"x\",\"username\":\"student1\"}"));
        // the session cookie stays out of the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sess42")));
        LoginInfoEntity login = (LoginInfoEntity) PreferUtil.getIns().getObject("KEY_LOGIN_INFO");
        assertEquals("tk", login.getToken());
        assertEquals("", login.getUserId());
        assertEquals("student1", login.getUsername());
        assertTrue(visible(R.id.bottom_ly));
        tabs().getChildAt(2).performClick();
        // With a login stored, tab URLs get the token, userId and extra query. userId is empty
        // here, following from 220.
        assertEquals(home + "tab/2?token=tk&userId=&extra=x", lastUrl());

        // exitTo "2" clears the login, hides the bottom bar and reselects the first tab, but
        // leaves the activity running.
        invoke("{\"cmd\":2,\"exitTo\":\"2\"}");
        assertNull(PreferUtil.getIns().getObject("KEY_LOGIN_INFO"));
        assertFalse(visible(R.id.bottom_ly));
        assertTrue(tabSelected(0));
        assertFalse(activity.isFinishing());

        // Logs in again so that the second logout has a stored login to clear.
        invoke("{\"cmd\":1,\"result\":\"1\",\"token\":\"tk2\"}");
        // exitTo "1" also clears the login, then starts JoinSelectActivity and finishes this
        // activity.
        invoke("{\"cmd\":2,\"exitTo\":\"1\"}");
        assertNull(PreferUtil.getIns().getObject("KEY_LOGIN_INFO"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportUploadsDescriptionWithLog() {
        open("10086");
        // cmd 6 opens DiagnoseDialog, which 245 checks.
        invoke("{\"cmd\":6}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DiagnoseDialog && dialog.isShowing());
        View commit = dialog.findViewById(R.id.gs_btn_diagnose_commit);
        // Commit stays disabled until a problem is chosen.
        assertFalse(commit.isEnabled());
        dialog.findViewById(R.id.iv_diagnose_black_screen).performClick();
        dialog.findViewById(R.id.iv_diagnose_exit_app).performClick();
        dialog.findViewById(R.id.iv_diagnose_exit_app_pay).performClick();
        dialog.findViewById(R.id.iv_diagnose_others).performClick();
        EditText other = dialog.findViewById(R.id.et_diagnose_other_txt);
        String typed = "声音断断续续一会儿有一会儿没有还有杂音很难听清楚";
        other.setText(typed);
        // The extra-text field keeps only the first 20 characters, and the counter shows that
        // length.
        assertEquals(typed.substring(0, 20), other.getText().toString());
        assertEquals("20", ((TextView) dialog.findViewById(R.id.tv_diagnose_others_count)).getText().toString());
        assertTrue(commit.isEnabled());

        // An upload the server refuses leaves the report open with a message.
        LogProperty.getIns().setProperty(activity, server.getBaseUrl() + "/log/none", "");
        try {
            commit.performClick();
            // The upload runs off the main thread, so the test polls until the failure toast
            // shows.
            assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
            assertEquals(activity.getString(R.string.pages_diagnose_send_fail),
                    ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            assertTrue(dialog.isShowing());
        } finally {
            LogProperty.getIns().getPreferences(activity).edit().clear().commit();
        }

        // Counting uploads first makes get(before) pick this commit's upload even if the server
        // already recorded others.
        int before = server.getUploads().size();
        commit.performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        SchoolServer.Upload upload = server.getUploads().get(before);
        assertEquals(SchoolServer.LOG_UPLOAD_PATH, upload.path);
        // The expected text has bracketed fields in a fixed order and ends with the typed text cut
        // to 20 characters.
        assertTrue(upload.text(), upload.text().contains("[示例课堂Android][支付时闪退][黑屏][" + typed.substring(0, 20) + "]"));
        // The app's log file goes with it.
        assertTrue(upload.text().contains("onSendErrorMsg"));
    }

    @Test
    public void schoolWithThreeTabsOpens() {
        open("20168");
        // School 20168 is configured with three tabs, so its last tab is index 2.
        assertEquals(3, tabs().getChildCount());
        pageFinished(lastUrl());
        tabs().getChildAt(2).performClick();
        pageFinished(home + "tab/2");
        assertTrue(visible(R.id.bottom_ly));
        // Here the last tab behaves like an ordinary page, which shows that change-school is not
        // tied to the last tab position.
        assertFalse(visible(R.id.btn_change_school));
    }

    @Test
    public void failedLoadsShowErrorViewThenOtherEngine() {
        open("10086");
        String url = lastUrl();
        View err = activity.findViewById(R.id.loadErrView);
        // The 15 s watchdog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertFalse(visible(R.id.loadErrView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(visible(R.id.loadErrView));
        assertTrue(visible(R.id.btn_change_school));
        // Tapping the error view reloads the current engine once instead of replacing it.
        err.performClick();
        assertEquals(1, shadowOf(webView()).getReloadInvocations());

        // Main-frame errors: three failed finishes, then a tap builds the system engine.
        for (int i = 0; i < 3; i++) {
            // Error code -2 is reported for the main-frame URL. Each later finish of that URL
            // keeps the error view up and the bottom bar hidden.
            shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "unreachable", url);
            pageFinished(url);
            assertTrue(visible(R.id.loadErrView));
            assertFalse(visible(R.id.bottom_ly));
        }
        // After three failed finishes, the tap replaces the engine instead of reloading it.
        err.performClick();
        assertTrue(engine() instanceof GSWebView);
        // the failed engine is gone
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.webView1)).getChildCount());
        // The replacement engine loads the same URL that failed.
        assertEquals(url, lastUrl());
        pageFinished(url);
        // A clean finish on the new engine clears the error view.
        assertFalse(visible(R.id.loadErrView));
    }

    @Test
    public void changeSchoolConfirmsAndClearsCache() {
        open("10086");
        activity.findViewById(R.id.btn_change_school).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Changing school first asks for confirmation with this message.
        assertEquals(activity.getString(R.string.sure_change_school), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirm button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Confirming also clears the web cache of the current engine.
        assertTrue(shadowOf(webView()).wasClearCacheCalled());
    }

    @Test
    public void backClosesReportThenExitsOnSecondPress() {
        open("10086");
        invoke("{\"cmd\":6}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the report dialog is open, back only closes the dialog.
        activity.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The next back press does not exit. It only shows the tap-to-exit toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.tap_to_exit_app),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(activity.isFinishing());
        // A further press right after the toast finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
