/*
 * Platform WebView behind WebViewBaseInterface: construction turns on JavaScript, DOM storage,
 * database storage and cookie acceptance, and the underscore methods forward to WebView. Loading a
 * page and syncing cookies first copy the saved login cookies from LoginCookies onto the page's
 * host, and a sync also flushes them.
 */
package com.gensee.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gensee.utils.GenseeLog;

/**
 * 系统 WebView
 */
public class GSWebView extends WebView implements WebViewBaseInterface {
    private static final String TAG = "GSWebView";

    public GSWebView(Context context) {
        // Passes null attributes, so both constructors share one setup.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public GSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void _loadUrl(String url) {
        // Cookies go in first, so the page's first request already sends them.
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
        // getUrl is null before any load; forUrl then gives null and only the flush runs.
        setLoginCookies(getUrl());
        // flush writes the cookie store to persistent storage now.
        CookieManager.getInstance().flush();
    }

    // 已登录时，把登录返回的 cookie 逐个设置到 url 的主机
    private void setLoginCookies(String url) {
        LoginCookies login = LoginCookies.forUrl(url);
        if (login == null) {
            return;
        }
        for (String cookie : login.cookies) {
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
