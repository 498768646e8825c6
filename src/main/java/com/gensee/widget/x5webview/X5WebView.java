/*
 * smtt SDK WebView behind WebViewBaseInterface, with the same settings and forwarding as GSWebView
 * but using that SDK's CookieManager. Loading a page and syncing cookies first put the saved login
 * cookies from LoginCookies onto the page's host; unlike GSWebView, a sync does not flush.
 */
package com.gensee.widget.x5webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.gensee.utils.GenseeLog;
import com.gensee.widget.LoginCookies;
import com.gensee.widget.WebViewBaseInterface;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核 WebView，无 X5 内核时 TBS 使用系统 WebView
 */
public class X5WebView extends WebView implements WebViewBaseInterface {
    private static final String TAG = "X5WebView";

    /**
     * The only constructor takes attributes; StartTour reaches the underlying platform view
     * through getView().
     */
    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void _loadUrl(String url) {
        // Cookies go in before loadUrl, so the first request carries them.
        setLoginCookies(url);
        loadUrl(url);
    }

    @Override
    public void _reLoad() {
        reload();
    }

    @Override
    public void _stopLoading() {
        stopLoading();
    }

    @Override
    public String _getUrl() {
        return getUrl();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void _addJavascriptInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    @Override
    public void _syncCookies() {
        // With no page loaded, getUrl is null and forUrl returns null, so nothing is set.
        setLoginCookies(getUrl());
    }

    // 已登录时，把登录返回的 cookie 逐个设置到 url 的主机
    private void setLoginCookies(String url) {
        // forUrl returns null for an empty url, a missing login, empty cookies or a url without a
        // host.
        LoginCookies login = LoginCookies.forUrl(url);
        if (login == null) {
            return;
        }
        for (String cookie : login.cookies) {
            // One setCookie per cookie, each under hostUrl.
            CookieManager.getInstance().setCookie(login.hostUrl, cookie);
        }
        GenseeLog.d(TAG, "setLoginCookies " + login.hostUrl);
    }

    @Override
    public void _clearHistory() {
        clearHistory();
    }

    @Override
    public void _clearCache(boolean includeDiskFiles) {
        clearCache(includeDiskFiles);
    }

    @Override
    public void _requestFocus() {
        requestFocus();
    }

    @Override
    public void _destroy() {
        destroy();
    }
}
