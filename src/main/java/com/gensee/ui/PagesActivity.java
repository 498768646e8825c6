/*
 * Shows a school's web portal inside one of two web engines, X5WebView or GSWebView, and builds a
 * bottom tab bar from the school info's tab items. onCreate reads cached school and login info
 * from PreferUtil and posts a message. That message builds the web view and then loads either the
 * login page or the first tab, with token, userId and extra query parameters appended from the
 * stored login info. Each load started from here arms a 15 second timeout that shows an error
 * view. The web clients' page-finished, navigation and error callbacks then update the shared
 * isLoadErr flag, the tab selection, the bottom bar, the change-school button and the version
 * label. Failed loads on a working network raise a counter kept in preferences, and once it
 * reaches three the next web view build switches to the other engine.
 */
package com.gensee.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.entity.BaseEntity;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.entity.TabItem;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.eschool.api.IGSEClassApi;
import com.gensee.net.HttpDownloadProxy;
import com.gensee.net.NetManager;
import com.gensee.ui.holder.ChangeSchoolHolder;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.widget.GSWebView;
import com.gensee.widget.WebViewBaseInterface;
import com.gensee.widget.x5webview.X5WebView;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The activity's own onClick handles only the load-error view, which onCreate registers; tab
 * buttons use MyBtnClickListener instead.
 */
@SuppressLint({ "SetJavaScriptEnabled"})
public class PagesActivity extends BaseActivity implements
        View.OnClickListener {

    // The what value handled by mInitHandler. onCreate sends it with a 10 ms delay, so the web
    // view is built and the first page loaded in a later message rather than inside onCreate.
    public static final int MSG_INIT_UI = 1;

    // Delay in milliseconds before showErrView runs. setUpErrLoad posts it and _onPageFinished
    // cancels it, so a page must finish within 15 seconds or it is treated as failed.
    private static final int LOAD_TIMEOUT = 15 * 1000;
    // Limit for the failure counter stored under KEY_WEBVIEW_ERROR_TRY_TIMES. Once the counter
    // reaches this value, the next initWebView builds the engine other than the one saved last.
    private static final int WEB_VIEW_ERROR_TRY_MAX_TIMES = 3;
    // Engine codes, also stored as the value of KEY_SAVED_WEBVIEW_TYPE. X5_WEB_VIEW (0) is both
    // the default choice and the default read back from preferences.
    private static final int X5_WEB_VIEW = 0;
    private static final int GS_WEB_VIEW = 1;

    // Object exposed to page scripts under the name "GSEClassApi". A new one is made on every
    // initWebView, including engine switches.
    private IGSEClassApi api;
    // Engine-neutral handle to the current web view. It holds either an X5WebView or a GSWebView
    // and is cast back to the concrete class to set clients and to remove it from mViewParent.
    private WebViewBaseInterface webViewBase;
    // Container that receives the web view at full width and height. On an engine switch the old
    // view is removed before the new one is added.
    private ViewGroup mViewParent;

    protected static final String TAG = "PagesActivity";

    // Set by initData to the login url or to the first tab's url, and then loaded through
    // loadUrlWithCookie.
    private String homeUrl = "";// 首页地址

    /**
     * 悬浮按钮的布局
     */
    private LinearLayout floatBtnsLy;

    private View loadErrView;
    private DiagnoseDialog diagnoseDialog;

    // Marks the current load as failed. showErrView and _onReceivedError set it to true;
    // setUpErrLoad and _shouldOverrideUrlLoading reset it to false; _onPageFinished reads it to
    // decide between the error view and the normal page.
    private boolean isLoadErr;

    private View mainLoadingView;
    private ProgressBar progressBar;

    // True while initData waits for school info from the server. Tab clicks are ignored while it
    // is true.
    private boolean isLoading;

    // School code read from KEY_SCHOOL_CODE and sent with the school info request. It defaults to
    // an empty string.
    private String schoolCode;

    private SchoolInfoEntity schoolInfoEntity;
    private LoginInfoEntity loginInfoEntity;
    private View bottomLy;
    private View ivRedPoint;

    // Set to true by onLoginSuccess and to false by onLogoutResp.
    private boolean isLogined;

    // Makes onLoginSuccess do its work only once. It is reset to true on logout and whenever
    // navigation targets the exact login url.
    private boolean isFirstLoginSuccess = true;
    private Map<String, TabItem> tabItemMap;
    private boolean isShowBottomView = true;
    private ChangeSchoolHolder changeSchoolHolder;
    // Result of updateChangeSchool, read by its UI-thread runnable. initData and
    // MyBtnClickListener declare local variables of the same name that hide this field.
    private boolean isShowChangeSchool = false;
    // Engine chosen by the last initWebView call. syncCookies reads it.
    private int mWebViewType;
    private Timer timer;
    private TextView tvVersionName;
    private boolean isShowVersion = false;

    // Returns the cached login info. getLoginInfo refreshes this field on every url load, and the
    // value is null when nothing valid is stored.
    public LoginInfoEntity getLoginInfoEntity() {
        return loginInfoEntity;
    }

    // Posted on loadErrView by setUpErrLoad with the LOAD_TIMEOUT delay. It runs only if
    // _onPageFinished has not removed it first.
    private Runnable showErrView = new Runnable() {

        @Override
        public void run() {
            // Set before stopping, so any page-finished callback that the stop triggers treats
            // this load as failed.
            isLoadErr = true;
            // 加载超时，停止加载并显示错误页
            webViewBase._stopLoading();
            showLoadErrView(true);
            // Turns retry clicks back on. The retry click handler disables the error view until
            // the load is resolved.
            setLoadErrViewEnabled(true);
            GenseeLog.i(TAG, "showErrView run load timeout "
                    + webViewBase._getUrl());
        }
    };

    // The no-argument Handler binds to the looper of the thread that creates the activity, so
    // handleMessage runs on the UI thread and may touch views.
    private Handler mInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                    // Order matters here: initData loads urls into webViewBase, so the web view
                    // must exist first.
                    initWebView();
                    initData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for hardware acceleration on API 11 and above. Any exception is ignored, which
        // leaves the window's default rendering in place.
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_pages);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mainLoadingView = findViewById(R.id.ll_main_loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mViewParent = (ViewGroup) findViewById(R.id.webView1);
        floatBtnsLy = (LinearLayout) findViewById(R.id.float_btns_ly);
        bottomLy = findViewById(R.id.bottom_ly);

        // The school info cached from an earlier run. If none is stored, the field stays null and
        // initData fetches it from the server.
        if (PreferUtil.getIns().getObject("KEY_SCHOOL_INFO") != null) {
            schoolInfoEntity = (SchoolInfoEntity) PreferUtil.getIns().getObject(
                    "KEY_SCHOOL_INFO");
        }


        loadErrView = findViewById(R.id.loadErrView);
        loadErrView.setOnClickListener(this);


        // Fills loginInfoEntity from preferences before the delayed init message reads it.
        getLoginInfo();
        GenseeLog.i(TAG, "onCreate getLoginInfo :" + (loginInfoEntity == null ? "null" : loginInfoEntity.toString()));

        // 延迟初始化WebView和数据
        mInitHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
        // This runs before the delayed message because both run on the same thread, so initData
        // sees the stored school code.
        schoolCode = PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");

        // Rebuilds the tab bar when the downloaded tab icon sheet arrives, so the new icons
        // replace the bundled ones. loadPageFloatBtns also posts its own view work to the UI
        // thread.
        HttpDownloadProxy.onTabIconDownloadListener = new HttpDownloadProxy.OnTabIconDownloadListener() {
            @Override
            public void onIconDownloadComplet() {
                PagesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPageFloatBtns();
                    }
                });
            }
        };

        // Gets the change-school button and the web view area. The button stays hidden until a
        // loaded url decides whether to show it.
        changeSchoolHolder = new ChangeSchoolHolder(findViewById(R.id.btn_change_school),
                findViewById(R.id.rl_webview));
        changeSchoolHolder.show(false);

        tvVersionName = (TextView) findViewById(R.id.tvVersionName);

        // The label text is set once here. updateVersion shows the label only on the login page.
        tvVersionName.setText("v" + GenseeUtils.getVersionName(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        GenseeLog.i(TAG, "onNewIntent() called with: " + "intent = [" + intent + "]");
        super.onNewIntent(intent);

        // Replaces the intent so that later getIntent calls return the new one. Nothing here
        // reloads the page.
        setIntent(intent);
    }

    // Reads KEY_LOGIN_INFO again on every call, so login info stored after onCreate is seen on the
    // next load. The field becomes null when the stored object is missing or is not a
    // LoginInfoEntity.
    private LoginInfoEntity getLoginInfo() {
        Object object = PreferUtil.getIns().getObject("KEY_LOGIN_INFO");
        if (object != null && object instanceof LoginInfoEntity) {
            loginInfoEntity = (LoginInfoEntity) object;
            return loginInfoEntity;
        } else {
            loginInfoEntity = null;
            return null;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 如果没有数据就去请求数据，否则就根据数据加载页面
        if (schoolInfoEntity == null || schoolInfoEntity.isExpire()) {
            // Blocks tab clicks through isLoading while the request is pending.
            showMainLoading(true);
            // View work in both callbacks is wrapped in runOnUiThread, so the callbacks work from
            // whichever thread NetManager uses.
            NetManager.getIns().getServerSchoolInfo(schoolCode,
                    new NetManager.IHttpCallback() {

                        @Override
                        public void onHttpCallback(BaseEntity baseEntity) {
                            if (checkResp(baseEntity, false)) {
                                schoolInfoEntity = NetManager.getIns()
                                        .getSchoolInfoEntity();
                                // Rebuilds tabs from the newly fetched tab items. The call sits
                                // outside the runnable because it posts its own UI work.
                                loadPageFloatBtns();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMainLoading(false);
                                        // After a fresh fetch, the login page is always loaded and
                                        // the change-school button shown, even when stored login
                                        // info has cookies.
                                        homeUrl = schoolInfoEntity.getLoginUrl();//学校信息重新获取后加载登录页
                                        loadUrlWithCookie(homeUrl, true);//显示修改学校按钮
                                    }
                                });

                            } else {
                                // For a rejected response, the dialog shows the server's message.
                                // Confirming it returns to the number-join screen and closes this
                                // one.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog("", baseEntity.getMessage(), getString(R.string.gs_sure_1),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        backToNumberJoinAct();
                                                    }
                                                });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnectErr(final int errResId) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog("", getString(errResId), getString(R.string.gs_sure_1),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    backToNumberJoinAct();
                                                }
                                            });
                                }
                            });
                        }
                    });
        } else {
            //学校信息已存在，判断应该加载哪个连接
            boolean isShowChangeSchool;
            if (loginInfoEntity != null && !TextUtils.isEmpty(loginInfoEntity.getCookies())) {
                //已登录状态，homeUrl用首页地址
                homeUrl = schoolInfoEntity.getTabItems().get(0).getUrl();
                isShowChangeSchool = false;
            } else {
                if (!TextUtils.isEmpty(schoolInfoEntity.getLoginUrl())) {
                    //未登录状态，使用登录页地址，显示修改学校按钮
                    homeUrl = schoolInfoEntity.getLoginUrl();
                    isShowChangeSchool = true;
                } else {
                    //登录地址为空，homeUrl用首页地址
                    homeUrl = schoolInfoEntity.getTabItems().get(0).getUrl();
                    isShowChangeSchool = false;
                }
            }

            GenseeLog.i(TAG, "initData...already have school info, load homeUrl:" + homeUrl);
            showMainLoading(false);
            loadUrlWithCookie(homeUrl, isShowChangeSchool);
        }
    }

    // Updates the isLoading flag along with the overlay, so hiding the overlay also allows tab
    // clicks again.
    private void showMainLoading(boolean b) {
        isLoading = b;
        mainLoadingView.setVisibility(b ? View.VISIBLE : View.GONE);
    }


    /**
     * 加载附带登录参数的url
     *
     * @param url
     */
    private void loadUrlWithCookie(String url, boolean isShowChangeSchool) {
        getLoginInfo();

        // The suffix starts with "?", or "&" when the url already has a query. isSuffixUrlEquate
        // cuts at "?token=" or "&token=" to match such urls back to their tab.
        String syncUrl = addUrlSuffix(url);
        // Arms the timeout before the load starts, so it covers the whole load. Each call posts
        // another copy of the runnable, and a single removeCallbacks in _onPageFinished clears
        // every pending copy.
        setUpErrLoad();

        GenseeLog.i(TAG, "start loadUrlWithCookie url:" + syncUrl);
        webViewBase._loadUrl(syncUrl);
        changeSchoolHolder.show(isShowChangeSchool);
    }

    /**
     * 在url后面添加token,userId,extra
     *
     * @param url
     * @return
     */
    private String addUrlSuffix(String url) {
        LoginInfoEntity info = getLoginInfo();
        if (info != null) {
            url = url + (url.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(checkString(info.getToken()))
                    + "&userId=" + URLEncoder.encode(checkString(info.getUserId()))
                    + "&extra=" + URLEncoder.encode(checkString(info.getExtra()));
        } else {
            GenseeLog.i(TAG, "addUrlSuffix info is null");
        }
        return url;
    }

    // Turns null into "", because URLEncoder.encode throws on a null argument.
    private String checkString(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * 需要显示的dialog点击确定后回退到号码加入页面。
     */
    public void backToNumberJoinAct() {
        // Starts the number-join screen and finishes this activity, so back does not return here.
        Intent intent = new Intent(this, NumberJoinActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 创建WebView容器。
     */
    protected void initWebView() {
        // If the counter is under the limit, X5 is chosen whatever was saved. The other engine is
        // picked only by a build made while the counter is at three or more. Example: saved X5
        // with counter 3 gives GS; saved GS with counter 3 gives X5; counter 1 gives X5.
        int savedWebViewType = getSavedWebViewType();
        int newWebViewType = X5_WEB_VIEW; //默认用 X5_WEB_VIEW

        if (isOverErrorTryTimes()) {
            newWebViewType = savedWebViewType == X5_WEB_VIEW ? GS_WEB_VIEW : X5_WEB_VIEW;
            GenseeLog.i(TAG, "initWebView isOverErrorTryTimes = true");
        }

        GenseeLog.i(TAG, "initWebView newWebViewType:" + (newWebViewType == X5_WEB_VIEW ? "X5_WEB_VIEW" : "GS_WEB_VIEW"));
        mWebViewType = newWebViewType;

        if (newWebViewType == X5_WEB_VIEW) {
            initX5WebView();
        } else if (newWebViewType == GS_WEB_VIEW) {
            initGSWebView();
        }

        // Registered right after the engine is built and before any url loads, so the first page
        // can already reach the bridge.
        api = new GSEClassApi(this);
        webViewBase._addJavascriptInterface(api, "GSEClassApi");
        // The counter is cleared as soon as an engine is chosen, so a switched engine starts again
        // from zero failures.
        clearErrorTryTimes();

        // Stores the engine that was built, so the next over-limit build flips relative to it.
        PreferUtil.getIns().putInt("KEY_SAVED_WEBVIEW_TYPE", newWebViewType);
        webViewBase._syncCookies();

        // Called after webViewBase exists, because loadPageFloatBtns clears the web view's
        // history.
        loadPageFloatBtns();
    }

    @SuppressLint("JavascriptInterface")
    private void initGSWebView() {
        try {
            webViewBase = new GSWebView(this);
        } catch (Exception e) {
            GenseeLog.e(TAG, "init GSWebView Exception:" + e);
            e.printStackTrace();
        }

        mViewParent.addView((GSWebView) webViewBase,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //GSWebViewClient
        ((GSWebView) webViewBase).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                _onPageFinished(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return PagesActivity.this._shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                GenseeLog.e(TAG, "_onReceivedError() called with: " + "errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
                PagesActivity.this._onReceivedError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // On API 23 and above, only main-frame errors are passed to the older overload. A
            // failed image or script therefore does not bring up the error view.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request == null || !request.isForMainFrame()) {
                    return;
                }
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            // An HTTP error status counts as a failed load only for the main frame. The same
            // errors on subresources are ignored.
            @TargetApi(21)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (request != null && request.isForMainFrame()) {
                    PagesActivity.this._onReceivedError();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Shows the error view, then calls super. The platform's default handling cancels the
            // load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                GenseeLog.e(TAG, "onReceivedSslError handler = [" + handler + "], error = [" + error + "]");
                PagesActivity.this._onReceivedError();
                super.onReceivedSslError(view, handler, error);
            }
        });

        //WebChromeClient
        ((GSWebView) webViewBase).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                GenseeLog.i(TAG, "onReceivedTitle:" + title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                GenseeLog.i(TAG, "onConsoleMessage:" + consoleMessage.message() + ",sourceId:" + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });


    }

    // Mirrors initGSWebView using the X5 client classes, forwarding to the same activity methods.
    private void initX5WebView() {
        try {
            webViewBase = new X5WebView(this, null);
        } catch (Exception e) {
            GenseeLog.e(TAG, "init X5WebView Exception:" + e);
            e.printStackTrace();
        }
        mViewParent.addView((X5WebView) webViewBase,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //X5WebViewClient
        ((X5WebView) webViewBase).setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                _onPageFinished(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                return _shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
                GenseeLog.e(TAG, "_onReceivedError() called with: " + "errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
                _onReceivedError();
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest, com.tencent.smtt.export.external.interfaces.WebResourceError webResourceError) {
                // Same main-frame filter as the GS client, so subresource failures do not show the
                // error view.
                if (webResourceRequest == null || !webResourceRequest.isForMainFrame()) {
                    return;
                }
                onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
            }

            @Override
            public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest, com.tencent.smtt.export.external.interfaces.WebResourceResponse webResourceResponse) {
                if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
                    PagesActivity.this._onReceivedError();
                }
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, com.tencent.smtt.export.external.interfaces.SslError sslError) {
                GenseeLog.e(TAG, "onReceivedSslError sslErrorHandler = [" + sslErrorHandler + "], sslError = [" + sslError + "]");
                PagesActivity.this._onReceivedError();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            // Blank-screen reports from X5 are only logged. They do not set isLoadErr.
            @Override
            public void onDetectedBlankScreen(String url, int status) {
                GenseeLog.i(TAG, "onDetectedBlankScreen " + url + " " + status);
                super.onDetectedBlankScreen(url, status);
            }
        });

        //X5WebChromeClient
        ((X5WebView) webViewBase).setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
                GenseeLog.i(TAG, "onReceivedTitle:" + title);
                super.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onConsoleMessage(com.tencent.smtt.export.external.interfaces.ConsoleMessage consoleMessage) {
                GenseeLog.i(TAG, "onConsoleMessage:" + consoleMessage.message() + ",sourceId:" + consoleMessage.sourceId());
                // Returning false lets the engine do its default console handling after the log
                // line.
                return false;
            }
        });

    }

    // At 100 the bar is hidden. Any other value shows it, so 40 shows the bar at 40.
    private void updateProgress(int newProgress) {
        if (newProgress == 100) {
            GenseeLog.i(TAG, "load web page progress = " + newProgress);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }

    }

    // Runs when each page finishes. A failed load raises the engine-switch counter only when the
    // network is available, so offline failures do not cause a switch. A successful load resets
    // the counter. It then cancels the pending timeout, shows or hides the error view, and updates
    // the bar, the button, the version label and the tab highlight.
    private void _onPageFinished(String url) {
        GenseeLog.i(TAG, "onPageFinished url:" + url + " haveErr = " + isLoadErr);
        if (isLoadErr) {
            if (GenseeUtils.isNetworkAvailable(PagesActivity.this)) {
                increaseErrorTryTimes();
            }
        } else {
            clearErrorTryTimes();
        }
        webViewBase._syncCookies();

        //当前页面加载完成
        loadErrView.removeCallbacks(showErrView);
        // Turns retry clicks back on once the load has ended, whatever its outcome.
        setLoadErrViewEnabled(true);
        showLoadErrView(isLoadErr);

        if (isLoadErr) {
            setBottomViewVisible(false);
        } else {
            boolean isVisible = isShowBottomTabs(url);
            GenseeLog.i(TAG, "onPageFinished setBottomViewVisible isVisible:" + isVisible);
            setBottomViewVisible(isVisible);

        }
        updateChangeSchool(url);
        updateVersion(url);
        // Highlights every tab whose url matches the loaded url. selectTabItem clears all tabs
        // first, so when several match, the last one stays selected. Child i of floatBtnsLy is
        // assumed to be tab item i, as addBtn inserts them.
        List<TabItem> items = schoolInfoEntity.getTabItems();
        if (url != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                TabItem tabItem = items.get(i);
                String itemUrl = tabItem.getUrl();
                if (addUrlSuffix(itemUrl).equals(url) || isSuffixUrlEquate(itemUrl, url)) {
                    selectTabItem(floatBtnsLy.getChildAt(i));
                }
            }
        }
    }

    // createInstance must come before getInstance, because CookieSyncManager.getInstance throws if
    // no instance has been created.
    private void syncCookies() {
        // 只有系统WebView需要手动同步cookie
        if (mWebViewType == GS_WEB_VIEW) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    // Leaves the pending timeout in place; _onPageFinished removes it. The bottom bar is hidden so
    // tabs are not shown over the error view.
    private void _onReceivedError() {
        showLoadErrView(true);
        isLoadErr = true;
        setBottomViewVisible(false);
    }


    /**
     * @param url
     * @return 返回true这前webview的跳转逻辑由本地处理。返回false由webview处理。
     */
    private boolean _shouldOverrideUrlLoading(String url) {
        GenseeLog.i(TAG, "shouldOverrideUrlLoading url:" + url);
        // Each navigation starts with a clear error flag. In-page navigations do not arm a new
        // timeout; only loadUrlWithCookie and the retry click call setUpErrLoad.
        isLoadErr = false;
        if (schoolInfoEntity != null) {

            //跳转到登录页时重置登录状态
            if (!TextUtils.isEmpty(schoolInfoEntity.getLoginUrl()) && schoolInfoEntity.getLoginUrl().equals(url)) {
                isFirstLoginSuccess = true;
                GenseeLog.w(TAG, "jump to login page ---> init login state");
            }

            // Needs at least one tab item. A navigation to the first tab's url, with or without
            // the token suffix, highlights that tab.
            if (isSuffixUrlEquate(schoolInfoEntity.getTabItems().get(0).getUrl(), url)) {
                selectFirstTab();
            }

            boolean isVisible = isShowBottomTabs(url);
            GenseeLog.i(TAG, "setBottomViewVisible isVisible:" + isVisible);
            setBottomViewVisible(isVisible);

            updateChangeSchool(url);
            updateVersion(url);
            // Both branches return false, so the web view always loads the url itself.
            return false;
        }
        return false;
    }

    /**
     * 跳转页面是否显示底部按钮
     *
     * @param url
     * @return
     */
    private boolean isShowBottomTabs(String url) {
        List<TabItem> items = schoolInfoEntity.getTabItems();
        if (url != null && items != null) {
            for (TabItem tabItem : items) {
                String itemUrl = tabItem.getUrl();
                if (url.equals(itemUrl) || url.startsWith(itemUrl + "?") || isSuffixUrlEquate(itemUrl, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 更换学校按钮显示与隐藏
     *
     * @param url
     */
    private void updateChangeSchool(String url) {
        //根据url跳转页面是否是个人中心页面来设置修改学校按钮是否显示
        if (schoolInfoEntity != null && schoolInfoEntity.getTabItems() != null && schoolInfoEntity.getTabItems().size() >= 5 && schoolInfoEntity.getTabItems().get(4) != null
                && !TextUtils.isEmpty(schoolInfoEntity.getTabItems().get(4).getUrl())
                && (addUrlSuffix(schoolInfoEntity.getTabItems().get(4).getUrl()).equals(url)
                || schoolInfoEntity.getTabItems().get(4).getUrl().equals(url) || isSuffixUrlEquate(schoolInfoEntity.getTabItems().get(4).getUrl(), url))) {
            isShowChangeSchool = true;
        } else {
            isShowChangeSchool = false;
        }

        GenseeLog.i(TAG, "updateChangeSchool url = " + url + ", is at profile page? " + isShowChangeSchool);

        //当前跳转页面是登录页面时显示修改学校按钮
        String loginUrl = schoolInfoEntity.getLoginUrl();
        if (schoolInfoEntity != null && !TextUtils.isEmpty(loginUrl)
                && (loginUrl.equals(url) || url.contains(loginUrl) || isSuffixUrlEquate(loginUrl, url))) {
            isShowChangeSchool = true;
            GenseeLog.i(TAG, "updateChangeSchool: at login page showChangeSchool,loginUrl" + " = " + loginUrl + " ,url = " + url);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A visible error view always keeps the button shown. This matches
                // showLoadErrView, which shows the button when it shows the error view.
                if (loadErrView.getVisibility() == View.VISIBLE) {
                    isShowChangeSchool = true;
                }
                changeSchoolHolder.show(isShowChangeSchool);
            }
        });
    }

    /**
     * 显示App版本, 登录页显示 其余页面隐藏
     *
     * @param url
     */
    private void updateVersion(String url) {
        // Uses the same login-page test as updateChangeSchool, so the version label and the
        // change-school button appear together on the login page.
        String loginUrl = schoolInfoEntity.getLoginUrl();
        if (schoolInfoEntity != null && !TextUtils.isEmpty(loginUrl) && (loginUrl.equals(url) || url.contains(loginUrl) || isSuffixUrlEquate(loginUrl, url))) {
            isShowVersion = true;
            GenseeLog.i(TAG, "updateVersion: now at login page ");
        } else {
            isShowVersion = false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvVersionName.setVisibility(isShowVersion ? View.VISIBLE : View.GONE);
            }
        });
    }

    private int getSavedWebViewType() {
        return PreferUtil.getIns().getInt("KEY_SAVED_WEBVIEW_TYPE", X5_WEB_VIEW);
    }

    private boolean isOverErrorTryTimes() {
        return PreferUtil.getIns().getInt("KEY_WEBVIEW_ERROR_TRY_TIMES") >= WEB_VIEW_ERROR_TRY_MAX_TIMES;
    }

    private void clearErrorTryTimes() {
        PreferUtil.getIns().putInt("KEY_WEBVIEW_ERROR_TRY_TIMES", 0);
    }

    // Reads, adds one and writes back. A missing value counts as 0, so the first failure stores 1.
    private void increaseErrorTryTimes() {
        int oldTimes = PreferUtil.getIns().getInt("KEY_WEBVIEW_ERROR_TRY_TIMES", 0);

        GenseeLog.w(TAG, "increaseErrorTryTimes oldTimes:" + oldTimes);

        PreferUtil.getIns().putInt("KEY_WEBVIEW_ERROR_TRY_TIMES", oldTimes + 1);
    }

    private boolean isSuffixUrlEquate(String tabUrl, String loadUrl) {

        if (TextUtils.isEmpty(tabUrl) || TextUtils.isEmpty(loadUrl)) {
            GenseeLog.i(TAG, "isSuffixUrlEquate url empty,return false");
            return false;
        }

        //处理开头https: http: ://
        if (tabUrl.contains("://")) {
            String[] tabUrlParts = tabUrl.split("://");
            if (tabUrlParts.length > 1) {
                // Keeps only the text between the first "://" and any later "://"; a url with no
                // text after "://" is left as it is.
                tabUrl = tabUrlParts[1];
            }
        }
        if (loadUrl.contains("://")) {
            String[] loadUrlParts = loadUrl.split("://");
            if (loadUrlParts.length > 1) {
                loadUrl = loadUrlParts[1];
            }
        }

        // 处理 ?token= 或 &token= 后部分
        if (loadUrl.contains("?token=")) {
            loadUrl = loadUrl.substring(0, loadUrl.indexOf("?token="));
        } else if (loadUrl.contains("&token=")) {
            loadUrl = loadUrl.substring(0, loadUrl.indexOf("&token="));
        }

        if (tabUrl.equals(loadUrl) || loadUrl.contains(tabUrl)) {
            return true;
        }
        return false;
    }


    /**
     * 加载底部按钮
     */
    public synchronized void loadPageFloatBtns() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PagesActivity.this.webViewBase._clearHistory();
            }
        });

        GenseeLog.i(TAG, "loadPageFloatBtns start");
        if (schoolInfoEntity == null) {
            GenseeLog.e(TAG, "loadPageFloatBtns schoolInfoEntity == null ");
            return;
        }
        final List<TabItem> tabItems = schoolInfoEntity.getTabItems();
        if (tabItems == null) {
            GenseeLog.e(TAG, "loadPageFloatBtns tabItems == null ");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatBtnsLy.removeAllViews();

                Bitmap allPic;
                // A downloaded sheet named tabIcon.png in the app's files directory is preferred
                // over the bundled one. If it cannot be decoded, it is deleted, so later rebuilds
                // use the bundled drawable until a new download arrives.
                File file = new File(PagesActivity.this.getFilesDir() + File.separator + "tabIcon.png");

                if (file.exists() && file.length() > 0) {
                    GenseeLog.i(TAG, "loadPageFloatBtns,use download tab icon path:" + file.getAbsolutePath() + ",file.length():" + file.length());
                    allPic = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (allPic == null) {
                        GenseeLog.e(TAG, "loadPageFloatBtns,use download tab icon ,decodeFile fail!!");
                        allPic = BitmapFactory.decodeResource(PagesActivity.this.getResources(), R.drawable.btns);
                        boolean result = file.delete(); //decodeFile fail,就删除该文件
                        GenseeLog.i(TAG, "download tab icon file delete result:" + result);
                    }
                } else {//没有下载的图片文件，则使用本地
                    GenseeLog.i(TAG, "loadPageFloatBtns, use local tab icon");
                    allPic = BitmapFactory.decodeResource(PagesActivity.this.getResources(), R.drawable.btns);
                }
                // The pieces are cut before the sheet is recycled below, so every button's
                // drawable uses the cut pieces, not the sheet.
                final List<Bitmap> pics = splitToPieces(allPic, tabItems.size());
                for (int i = 0; i < tabItems.size(); i++) {
                    addBtn(tabItems.get(i), pics, i);
                }

                reclyceBitmap(allPic);
            }
        });
    }

    // Does nothing for a null or already recycled bitmap, so it is safe to call once per rebuild.
    private void reclyceBitmap(Bitmap allPic) {
        if (allPic != null && !allPic.isRecycled()) {
            allPic.recycle();
        }
    }

    // The sheet holds one column per tab: normal icons in the top half and selected icons in the
    // bottom half. Example: a 600x200 sheet with 5 tabs gives w=120 and h=100; pieces 0 to 4 come
    // from y=0 and pieces 5 to 9 from y=100. Leftover pixels from integer division are dropped.
    private List<Bitmap> splitToPieces(Bitmap allPic, int totalSum) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int w = allPic.getWidth() / totalSum;
        int h = allPic.getHeight() / 2;
        int x;
        for (int i = 0; i < totalSum; i++) {
            x = i * w;
            bitmaps.add(Bitmap.createBitmap(allPic, x, 0, w, h));
        }
        for (int i = 0; i < totalSum; i++) {
            x = i * w;
            bitmaps.add(Bitmap.createBitmap(allPic, x, h, w, h));
        }
        return bitmaps;
    }

    // Each tab gets width 0 with weight 1, so all tabs share the bar equally. Inserting at
    // btnIndex keeps child order equal to tab item order, which _onPageFinished relies on.
    private void addBtn(TabItem tabItem, List<Bitmap> allPics, final int btnIndex) {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.main_page_tab_item_layout, null);
        final ImageView iv = (ImageView) relativeLayout.findViewById(R.id.tab_item_iv);
        iv.setImageDrawable(getIndexDrawable(allPics, btnIndex));
        TextView tv = (TextView) relativeLayout.findViewById(R.id.tab_item_tv);
        tv.setText(tabItem.getText());

        // 设置点击事件
        relativeLayout.setOnClickListener(new MyBtnClickListener(tabItem.getUrl(), btnIndex));
        tv.setTag(tabItem.getUrl());

        // The first tab starts selected, matching the first-tab page that initData usually loads.
        if (btnIndex == 0) {
            iv.setSelected(true);
            tv.setSelected(true);
        }
        // Only the fourth tab holds the red point view. setRedPointVisible needs at least four
        // tabs to have been built.
        if (btnIndex == 3) {
            ivRedPoint = relativeLayout.findViewById(R.id.iv_red_point);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        floatBtnsLy.addView(relativeLayout, btnIndex, params);
    }

    /**
     * 设置小红点。true才显示红点，其他状态不显示红点
     *
     * @param b
     */
    private void setRedPointVisible(boolean b) {
        ivRedPoint.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    // Posted to the UI thread so web client callbacks and JS bridge callers can change the bar
    // from any thread.
    private void setBottomViewVisible(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomLy.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void selectFirstTab() {
        GenseeLog.i(TAG, "selectFirstTab");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectTabItem(floatBtnsLy.getChildAt(0));
            }
        });
    }

    // Captures one tab's url and index. Clicks are ignored for an empty url or while school info
    // is loading. Tab 3 clears the red point, and tab 4 loads its page with the change-school
    // button shown.
    private class MyBtnClickListener implements View.OnClickListener {

        private String url;

        private int btnIndex;

        public MyBtnClickListener(String url, int btnIndex) {
            this.url = url;
            this.btnIndex = btnIndex;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(url) || isLoading) {
                return;
            }
            if (btnIndex == 3) {
                setRedPointVisible(false);
            }

            boolean isShowChangeSchool;
            if (btnIndex == 4) {
                isShowChangeSchool = true;
            } else {
                isShowChangeSchool = false;
            }
            selectTabItem(v);
            loadUrlWithCookie(url, isShowChangeSchool);

            // Gives the web view focus after the tab load starts, so input goes to the page and
            // not to the tab bar.
            webViewBase._requestFocus();
        }
    }

    // 使按钮对应的图片选中
    private Drawable getIndexDrawable(List<Bitmap> allPics, int btnIndex) {
        StateListDrawable drawable = new StateListDrawable();

        int size = getResources().getDimensionPixelSize(
                R.dimen.float_btns_img_size);
        drawable.setBounds(new Rect(0, 0, size, size));
        BitmapDrawable normal = new BitmapDrawable(allPics.get(btnIndex));
        BitmapDrawable select = new BitmapDrawable(
                allPics.get(allPics.size() / 2 + btnIndex));
        drawable.addState(new int[]{-android.R.attr.state_selected}, normal);
        drawable.addState(new int[]{android.R.attr.state_selected}, select);

        return drawable;
    }

    /**
     * 支付结果
     *
     * @param param
     */
    public void onPayResp(final String param) {
        GenseeLog.i(TAG, "onPayResp load javascript param:" + param);
        // 转义后再放入JS字符串字面量
        final String safeParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewBase._loadUrl("javascript:onPayResp('" + safeParam + "')");
            }
        });
    }

    /**
     * 显示诊断对话框
     */
    public void onSendErrorMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                DiagnoseDialog.Builder builder = new DiagnoseDialog.Builder(PagesActivity.this);
                diagnoseDialog = builder.create();
                diagnoseDialog.show();
            }
        });
    }

    // Clears the selected state on every tab's text and icon, then sets it on the given tab. The
    // icon's StateListDrawable then switches to the selected piece.
    private void selectTabItem(View item) {
        GenseeLog.i(TAG, "selectTabItem item index:" + floatBtnsLy.indexOfChild(item));
        for (int i = 0; i < floatBtnsLy.getChildCount(); i++) {
            floatBtnsLy.getChildAt(i).findViewById(R.id.tab_item_tv).setSelected(false);
            floatBtnsLy.getChildAt(i).findViewById(R.id.tab_item_iv).setSelected(false);

        }
        item.findViewById(R.id.tab_item_tv).setSelected(true);
        item.findViewById(R.id.tab_item_iv).setSelected(true);
    }

    /**
     * 登录成功
     *
     * @param loginInfoEntity 登录信息
     */
    public void onLoginSuccess(LoginInfoEntity loginInfoEntity) {
        isLogined = true;
        if (isFirstLoginSuccess) {
            getLoginInfo();
            setBottomViewVisible(true);
            isFirstLoginSuccess = false;
        }
    }

    /**
     * 登出
     *
     * @param exitTo 退出前往的页面 1：选择身份页 2：隐藏底部按钮
     */
    public void onLogoutResp(final String exitTo) {
        GenseeLog.i(TAG, "onLogoutResp exitTo:" + exitTo);
        isLogined = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                isFirstLoginSuccess = true;
                PreferUtil.getIns().putObject("KEY_LOGIN_INFO", null);
                loginInfoEntity = null;
                selectFirstTab();
                if (!TextUtils.isEmpty(exitTo)) {
                    if (exitTo.equals("1")) {
                        // 跳转到选择身份界面
                        Intent intent = new Intent(PagesActivity.this, JoinSelectActivity.class);
                        startActivity(intent);
                        finish();

                    } else if (exitTo.equals("2")) {
                        setBottomViewVisible(false);

                    }
                }
            }
        });
    }


    // State for exiting on a double back press. Example: a press at t=0 shows the toast; a press
    // at t=1500 is within 2000 ms and calls exitApp. After that bExitFlag makes later presses do
    // nothing.
    private boolean bExitFlag = false;
    long nLastTimeStamp = 0;
    private int nExitInterval = 2000;

    @Override
    public void onBackPressed() {
        // An open diagnosis dialog takes the back press first, so the exit count only starts once
        // the dialog is gone.
        if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
            diagnoseDialog.dismiss();
        } else {

            if (!bExitFlag) {
                long nCurTimeStamp = Calendar.getInstance()
                        .getTimeInMillis();
                if (nCurTimeStamp - nLastTimeStamp <= nExitInterval) {
                    GenseeToast.cancelToast();
                    bExitFlag = true;
                    exitApp();
                }
                GenseeToast.showToast(this,
                        getString(R.string.tap_to_exit_app), nExitInterval, false, R.drawable.exit_bg, 0);
                nLastTimeStamp = nCurTimeStamp;
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        CookieManager.getInstance();
        // pending loads and timeouts go with the screen
        mInitHandler.removeCallbacksAndMessages(null);
        // Removes any pending timeout so showErrView does not run on a destroyed web view.
        loadErrView.removeCallbacks(showErrView);
        if (webViewBase != null) {
            webViewBase._destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Retry for a failed load. The error view is disabled until the load ends, and a new
        // timeout is armed. The current url is read before any engine switch, because the new
        // engine starts empty. Over the failure limit, the web view is rebuilt with the other
        // engine and loads the same url, which already carries its token suffix. Otherwise the
        // current engine reloads.
        switch (v.getId()) {
            case R.id.loadErrView:
                setLoadErrViewEnabled(false);
                setUpErrLoad();
                String url = webViewBase._getUrl();
                if (isOverErrorTryTimes()) {
                    // the failed engine leaves the page before the other one is built
                    mViewParent.removeView((View) webViewBase);
                    webViewBase._destroy();
                    initWebView();
                    webViewBase._loadUrl(url);
                } else {
                    webViewBase._reLoad();
                }
                GenseeLog.i(TAG, "reload url:" + url);
                break;
        }
    }

    private void setLoadErrViewEnabled(boolean able) {
        loadErrView.setEnabled(able);
    }

    // Showing the error view also shows the change-school button, so the user can pick another
    // school from a failed page. Hiding it leaves the button as it is.
    private void showLoadErrView(boolean isShow) {
        GenseeLog.i(TAG, "showLoadErrView isShow = " + isShow);
        if (isShow) {
            if (loadErrView.getVisibility() != View.VISIBLE) {
                loadErrView.setVisibility(View.VISIBLE);
            }
            changeSchoolHolder.show(true);
        } else {
            if (loadErrView.getVisibility() == View.VISIBLE) {
                loadErrView.setVisibility(View.GONE);
            }
        }
    }

    // Clears the error flag and posts the timeout. Callers call this before starting a load, so a
    // new load is never judged by an old failure.
    private void setUpErrLoad() {
        isLoadErr = false;
        loadErrView.postDelayed(showErrView, LOAD_TIMEOUT);
    }

    // Passes true to the engine's cache clear. It does nothing before a web view has been built.
    public void cleanWebViewData() {
        if (webViewBase != null) {
            webViewBase._clearCache(true);
        }

    }
}
