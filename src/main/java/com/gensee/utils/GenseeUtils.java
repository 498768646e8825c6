/*
 * Collects static helpers for version, network, keyboard, context and screen queries, plus a log
 * upload. directSendLog runs on the ThreadPool, where sendLog POSTs the GenseeLog file and
 * LogProperty fields as multipart form data to the upload url. Only on HTTP 200 does notifyLog
 * send the same fields url-encoded to the notify url. Failures end as false passed to the
 * listener, not as an exception.
 */
package com.gensee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gensee.utils.upload.LogProperty;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class GenseeUtils {
    private static final String TAG = "GenseeUtils";

    public interface SendLogResultListener {
        void onSendLogResult(boolean isSuccess);
    }

    /**
     * Returns an empty string when the package cannot be found; the error is logged.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GenseeLog.e(TAG, e);
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the service is missing, when there is no active network, or when the network
        // is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftInputmethodFinal(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String filterNickName(String name) {
        // Null becomes an empty string; otherwise only outer whitespace is removed.
        return name == null ? "" : name.trim();
    }

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers, such as a ContextThemeWrapper around the activity, until
        // an Activity is found; a chain that ends in a non-wrapper context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5 + 0.5, so 32 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the app holds the permission now (a runtime permission counts once granted). */
    public static boolean checkPackagePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The capture's orientation code for a Configuration orientation: 2 landscape, 1 portrait.
     */
    public static int getVideoCaptureOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    /**
     * Uploads the app's log file (GenseeLog.getLogFile()) with the description, as multipart form
     * data, to LogProperty's upload url, off the UI thread; the result goes to the listener on the
     * worker thread. isCrash marks the report as a crash report.
     */
    public static void directSendLog(final Context context, final boolean isCrash, final String desc,
                                     final SendLogResultListener listener) {
        // The application context is kept, so the worker holds no activity.
        final Context appContext = context.getApplicationContext();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A crash report's description gets the prefix "crash,".
                boolean ok = sendLog(appContext, isCrash ? "crash," + desc : desc);
                GenseeLog.i(TAG, "directSendLog result " + ok);
                if (listener != null) {
                    // The listener runs on the worker thread, so any UI work in it must be posted.
                    listener.onSendLogResult(ok);
                }
            }
        });
    }

    private static boolean sendLog(Context context, String desc) {
        LogProperty property = LogProperty.getIns();
        Map<String, String> urls = property.getUrls(context);
        // With no LogProperty urls or no upload url, nothing is sent and the result is false.
        String url = urls == null ? null : urls.get(LogProperty.LOG_UPLOAD_URL);
        if (TextUtils.isEmpty(url)) {
            GenseeLog.w(TAG, "sendLog no upload url");
            return false;
        }
        // The current time makes each upload's boundary different.
        String boundary = "----log" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Text fields from getTextList overwrite property fields with the same key; this
            // merged map is also what notifyLog sends.
            Map<String, String> fields = property.getPropertyList(context);
            fields.putAll(property.getTextList(desc));
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Each field is one multipart part: the boundary line, a Content-Disposition
                // header with the key, a blank line, then the value.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write((field.getValue() + "\r\n").getBytes("UTF-8"));
            }
            // The file part, named log.txt, is always sent; it is empty when there is no log file
            // yet.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"log.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
            File logFile = GenseeLog.getLogFile();
            if (logFile != null && logFile.exists()) {
                InputStream in = new FileInputStream(logFile);
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at the end of the file.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            // The closing boundary ends with "--", which ends the body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();
            // Only HTTP 200 counts as success; the response code is read after the body is fully
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // A notify failure is only logged and does not change the true result.
            notifyLog(urls.get(LogProperty.LOG_NOTIFY_URL), fields);
            return true;
        } catch (Exception e) {
            GenseeLog.e(TAG, e);
            return false;
        } finally {
            // Disconnect runs on every path, including failures.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Tells the notify url (if any) that a log was uploaded, with the same fields as a form.
     */
    private static void notifyLog(String url, Map<String, String> fields) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Builds key=value pairs joined by "&"; values are url-encoded and keys are added as
            // they are.
            body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(StringUtil.urlEncode(field.getValue()));
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // setDoOutput makes HttpURLConnection send a POST when no method is set.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
            // Reading the response code sends the request; the code is only logged.
            GenseeLog.i(TAG, "notifyLog result " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            GenseeLog.e(TAG, e);
        }
    }
}
