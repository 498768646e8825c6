/*
 * Sets up process-wide services when the application starts: logging, a static application
 * context, a config flag, resource and preference helpers, the X5 web environment and crash
 * reporting.
 */
package com.gensee.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {
    public static final int APP_NORMAL = 0;
    public static final int APP_FORCE_KILLED = -1;
    /**
     * Starts at the forced-killed value; nothing in this class sets APP_NORMAL.
     */
    public static int appStatus = APP_FORCE_KILLED;

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        System.err.println("APPAplication oncreate");
        GenseeLog.initLog();
        // Stored statically so code without its own Context can use the application context.
        appContext = this.getApplicationContext();
        GenseeConfig.isTwoStep = true;
        ResManager.getIns().init(getApplicationContext());

        PreferUtil.initPref(this);

        // The callback only logs whether X5 view initialisation succeeded.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean result) {
                Log.e("app"," onViewInitFinished is " +result);
            }
            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);

        // bugly 日志上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }


    /**
     * Empties the activity stack and drops the shared ActivityManager instance.
     */
    public void release() {
        ActivityManager.release();
    }
}
