package com.gensee.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gensee.utils.GenseeLog;

import org.json.JSONObject;

/**
 * JSON reading helpers and the network state check.
 */
public abstract class AbsHandler {
    private static final String TAG = "AbsHandler";

    /**
     * @return the value as a string, or null when the key is missing
     */
    public static String getJsonString(JSONObject object, String key) {
        if (object == null || !object.has(key)) {
            return null;
        }
        return object.optString(key);
    }

    public static int getJsonInt(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    public static long getJsonLong(JSONObject object, String key) {
        return object == null ? 0 : object.optLong(key);
    }

    /**
     * @return the parsed object, or null when the text is no JSON object
     */
    public static JSONObject converToJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            GenseeLog.e(TAG, "converToJson " + e.getMessage());
            return null;
        }
    }

    public static boolean isNetConneced(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
