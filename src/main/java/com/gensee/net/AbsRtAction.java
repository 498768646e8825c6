/*
 * Runs each GET request on a new thread and hands the body to a StringRes. doGetRequest uses
 * HttpProxy's timeout for both connect and read and reads the body only on status 200. It then
 * calls deliver, which posts the callback to the handler given to the constructor, or calls it
 * directly on the request thread when that handler is null.
 */
package com.gensee.net;

import android.os.Handler;

import com.gensee.utils.GenseeLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the HTTP actions: a GET off the UI thread whose body goes to a StringRes, on the
 * given handler's thread, or on the request thread when there is none.
 */
public abstract class AbsRtAction {
    private static final String TAG = "AbsRtAction";
    private final Handler handler;

    public AbsRtAction(Handler handler) {
        this.handler = handler;
    }

    protected void doGetRequest(final String url, final StringRes stringRes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(HttpProxy.HTTP_REQ_TIMEOUT);
                    conn.setReadTimeout(HttpProxy.HTTP_REQ_TIMEOUT);
                    // Any other status leaves body null, so the callback gets null, just as it
                    // does after an exception.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        body = HttpProxy.dealResponseResult(in);
                        in.close();
                    }
                } catch (Exception e) {
                    GenseeLog.e(TAG, "doGetRequest " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Runs after the finally block, so the connection is already closed when the
                // callback runs, and a caught failure still reaches the callback.
                deliver(stringRes, body);
            }
        }).start();
    }

    private void deliver(final StringRes stringRes, final String body) {
        if (stringRes == null) {
            return;
        }
        if (handler == null) {
            stringRes.onStringRes(body);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stringRes.onStringRes(body);
                }
            });
        }
    }
}
