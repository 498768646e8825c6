/*
 * Performs one HTTP request per instance on a background thread and reports back through an
 * IHttpResp callback. The static httpGet and httpPost helpers build an instance and start a Thread
 * for it. run sends a GET when params is null and a form-encoded POST otherwise, adds any extra
 * headers, and follows 301 or 302 by re-running itself with the Location URL. It reads the success
 * or error body into a string. The caller hears back on that worker thread, either through onResp
 * with the code and body, or through onConnectErr with a string resource id chosen by the
 * exception type.
 */
package com.gensee.net;

import android.text.TextUtils;

import com.gensee.common.GenseeConfig;
import com.gensee.dezhou.R;
import com.gensee.utils.GenseeLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * HTTP相关操作类
 * <p>
 */
public class HttpProxy implements Runnable {

    /**
     * 服务器地址
     */
    public static String SERVER_URL = "http://192.168.1.108/";

    public static final String APP_API = "appapi";

    /**
     * Built once when the class loads, so assigning SERVER_URL later leaves this value unchanged.
     * File.separator is "/" on Android, which makes it a valid URL separator.
     */
    public static final String SERVER_API_URL = SERVER_URL + APP_API
            + File.separator;

    private static final String TAG = "HttpProxy-->";

    /**
     * 超时时间
     */
    public static final int HTTP_REQ_TIMEOUT = 10000;

    /**
     * 回调方法
     */
    protected IHttpResp httpResp;

    /**
     * 请求参数
     */
    protected Map<String, String> params;
    /**
     * http head参数
     */
    protected Map<String, String> headParams;

    /**
     * 请求URL
     */
    protected String url;

    /**
     * Leaves httpResp null; used by subclasses that replace run with their own handling.
     */
    public HttpProxy(String path) {
        url = path;
    }

    public HttpProxy(String path, IHttpResp httpResp) {
        this.httpResp = httpResp;
        url = path;
    }

    public HttpProxy(Map<String, String> headParams, String path,
                     IHttpResp httpResp) {
        this.httpResp = httpResp;
        url = path;
        this.headParams = headParams;
    }

    public HttpProxy(String path, Map<String, String> params,
                     IHttpResp httpResp) {
        this.httpResp = httpResp;
        url = path;
        this.params = params;
    }

    /**
     * Maps a null value to the empty string so URLEncoder always gets a non-null argument.
     */
    private String checkString(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Map {a=1, b=x y} gives "a=1&b=x+y": each pair ends with "&" and the last one is deleted.
     * Only values are encoded, and the order follows map iteration. It returns null for a null or
     * empty map.
     */
    private byte[] getRequestData() {
        if ((params != null) && (params.size() > 0)) {
            StringBuffer buffer = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(checkString(entry.getValue()))).append("&");
            }
            buffer.deleteCharAt(buffer.length() - 1);

            return buffer.toString().getBytes();
        } else {
            return null;
        }
    }

    /**
     * Reads until -1 and decodes the bytes with the platform default charset. It does not close
     * the stream; run's finally block does.
     */
    public static String dealResponseResult(InputStream inputStream)
            throws Exception {
        String sReturnValue;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }

        sReturnValue = new String(bos.toByteArray());
        return sReturnValue;
    }

    @Override
    public void run() {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        HttpResult httpResult = null;
        try {
            URL mUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) mUrl.openConnection();
            // Both timeouts are set before connecting, because they only take effect for the
            // coming connection.
            httpURLConnection.setConnectTimeout(HTTP_REQ_TIMEOUT);
            httpURLConnection.setReadTimeout(HTTP_REQ_TIMEOUT);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("User-Agent",
                    GenseeConfig.getUA());
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // set head
            if (headParams != null && headParams.size() > 0) {
                for (Map.Entry<String, String> entry : headParams.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(),
                            entry.getValue());
                }
            }

            // A non-null but empty map still selects POST, but getRequestData then returns null
            // and no body is written.
            if (params == null) {
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoOutput(false);
                httpURLConnection.connect();
            } else {
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                byte[] data = getRequestData();
                if ((data != null) && (data.length > 0)) {
                    // The length counts the encoded bytes actually written, not the characters of
                    // the source map.
                    httpURLConnection.setRequestProperty("Content-Length",
                            String.valueOf(data.length));
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();
                    outputStream.close();
                }
            }

            // For a GET or a bodiless POST, this call is what sends the request.
            int responseCode = httpURLConnection.getResponseCode();
            GenseeLog.i(TAG, "responseCode:" + responseCode);
            // header names only: a login answer's Set-Cookie stays out of the log
            GenseeLog.i(TAG, "getHeaderFields:"
                    + httpURLConnection.getHeaderFields().keySet());
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // 从返回的头中取出url
                String newUrl = httpURLConnection.getHeaderField("Location");
                // After disconnecting, the instance is re-pointed at the new URL and the inner run
                // delivers the callbacks. The outer finally still runs, but its httpResult is
                // null, so onResp fires only once. An empty Location falls through and reports the
                // 3xx code with an empty body.
                if (!TextUtils.isEmpty(newUrl)) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // 用新地址重新请求
                    this.url = newUrl;
                    this.run();
                    return;
                }
            } else {
                // Used for every code except 200 and the two redirects, so 4xx and 5xx bodies
                // reach onResp too.
                inputStream = httpURLConnection.getErrorStream();
            }
            // No body (the error stream is null) reads as an empty result; a body that breaks off
            // is a connection error only.
            String sReturnValue = inputStream == null ? "" : dealResponseResult(inputStream);
            httpResult = new HttpResult();
            httpResult.setResultCode(responseCode);
            httpResult.setResultValue(sReturnValue);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_TIME_OUT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_UNKNOWN_HOST));
        } catch (Exception e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_FAILURE));
        } finally {
            {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // This runs after disconnect and close because the body was already read fully
                // into the string. onResp fires only when the try got as far as building the
                // result.
                if (httpResult != null) {
                    httpResp.onResp(httpResult);
                }
            }
        }
    }

    /**
     * 根据错误类型取得提示文字的资源ID
     */
    protected int getConnectErrMsg(int errMsgId) {
        int stringId;
        switch (errMsgId) {
            case IHttpResp.CONNECT_FAILURE:
            case IHttpResp.CONNECT_UNKNOWN_HOST:
                stringId = R.string.connect_req_connect_failure;
                break;
            case IHttpResp.CONNECT_TIME_OUT:
                stringId = R.string.connect_req_timeout_failure;
                break;
            default:
                stringId = R.string.connect_req_failure;
                break;
        }
        return stringId;
    }

    /**
     * HTTP接口回调类
     */
    public interface IHttpResp {
        /**
         * The error codes are negative so they cannot collide with real HTTP status codes such as
         * 200.
         */
        int CONNECT_OK = 200;
        int CONNECT_FAILURE = -1000;
        int CONNECT_TIME_OUT = -1001;
        int CONNECT_UNKNOWN_HOST = -1002;

        /**
         * HTTP响应时回调
         *
         * @param result
         */
        void onResp(HttpResult result);

        /**
         * 连接失败时回调
         */
        void onConnectErr(int errMsgId);
    }

    /**
     * Every request gets its own unpooled thread, and both callbacks run on that thread.
     */
    public static void httpPost(String path, Map<String, String> params,
                                IHttpResp httpResp) {
        Thread thread = new Thread(new HttpProxy(path, params, httpResp));
        thread.start();
    }

    public static void httpGet(String path, IHttpResp httpResp) {
        Thread thread = new Thread(new HttpProxy(path, httpResp));
        thread.start();
    }

    public static void httpGet(Map<String, String> headParams, String path,
                               IHttpResp httpResp) {
        Thread thread = new Thread(new HttpProxy(headParams, path, httpResp));
        thread.start();
    }
}
