// Stand-in for the streaming SDK's global configuration (com.gensee.common.GenseeConfig).
package com.gensee.common;

import android.os.Build;

public class GenseeConfig {
    private static final String SDK_VERSION = "3.6.0";
    public static boolean isTwoStep = false;
    public static boolean isPVHardDecode = false;
    public static boolean isNeedChatMsg = false;

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getUA() {
        return "AndroidSDK/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
