/*
 * One set of underscore-named calls that GSWebView and X5WebView both implement, mostly by
 * forwarding to their WebView; _loadUrl and _syncCookies also set login cookies.
 */
package com.gensee.widget;

/**
 * X5WebView 与 GSWebView 的共同操作
 */
public interface WebViewBaseInterface {

    void _loadUrl(String url);

    void _reLoad();

    void _stopLoading();

    String _getUrl();

    void _addJavascriptInterface(Object object, String name);

    /**
     * 把已保存登录信息的 cookie 设置到当前页面的主机
     */
    void _syncCookies();

    void _clearHistory();

    void _clearCache(boolean includeDiskFiles);

    void _requestFocus();

    void _destroy();
}
