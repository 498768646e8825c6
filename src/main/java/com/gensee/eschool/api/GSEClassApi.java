/*
 * Bridges JSON commands sent from a WebView's JavaScript to the hosting activity and the GSLive
 * player. invoke parses the string, reads the integer "cmd" and dispatches it: 1 stores login data
 * and reports success, 2 passes on the logout target, 3 and 4 build PlayParams and start live or
 * on-demand playback, 5 starts payment and 6 reports an error. Each handler re-parses the whole
 * JSON string itself. The context from the constructor is cast to PagesActivity or Activity on
 * these paths, so it has to be such an activity.
 */
package com.gensee.eschool.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.PlayParams;
import com.gensee.net.AbsHandler;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GSEClassApi implements IGSEClassApi {
    private static final String TAG = "GSEClassApi";
    /**
     * Shared by every handler; a context that is not a PagesActivity (or an Activity, for
     * playback) makes the casts below throw ClassCastException.
     */
    private Context context;
    /**
     * The "result" value that counts as a successful login; any other or missing value makes
     * loginResp do nothing except return 0.
     */
    private static final String RESULT_SUCCUESS = "1";

    public GSEClassApi(Context context) {
        this.context = context;
    }


    /**
     * Copies the login fields into a LoginInfoEntity, saves it and then notifies the activity;
     * malformed JSON is only logged, and the return value is 0 in every case.
     */
    public int loginResp(String jsonParam) {
        try {
            JSONObject object = new JSONObject(jsonParam);
            String resultStr = AbsHandler.getJsonString(object, "result");
            if (!TextUtils.isEmpty(resultStr) && resultStr.equals(RESULT_SUCCUESS)) {
                //返回成功
                String cookies = AbsHandler.getJsonString(object, "cookies");
                String token = AbsHandler.getJsonString(object, "token");
                String userId = AbsHandler.getJsonString(object, "userId");
                // The server may send the literal text "null" for a missing user id, so it is
                // normalized to an empty string.
                userId = replaceNull(userId);
                String extra = AbsHandler.getJsonString(object, "extra");
                String msg = AbsHandler.getJsonString(object, "msg");
                String siteConfig = AbsHandler.getJsonString(object, "siteConfig");
                String username = AbsHandler.getJsonString(object, "username");

                LoginInfoEntity loginInfoEntity = new LoginInfoEntity();
                loginInfoEntity.setCookies(cookies);
                loginInfoEntity.setToken(token);
                loginInfoEntity.setUserId(userId);
                loginInfoEntity.setExtra(extra);
                loginInfoEntity.setMsg(msg);
                loginInfoEntity.setSiteConfig(siteConfig);
                loginInfoEntity.setUsername(username);

                // Saved before onLoginSuccess runs, so the stored copy already exists when the
                // activity reacts to the login.
                PreferUtil.getIns().putObject("KEY_LOGIN_INFO", loginInfoEntity);

                ((PagesActivity) context).onLoginSuccess(loginInfoEntity);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, "loginResp JSONException:" + e);
        }
        return 0;
    }

    /**
     * Maps null, empty and the literal "null" to "", leaving other ids as they are; for example
     * "null" gives "" and "42" stays "42".
     */
    private String replaceNull(String userId) {
        return TextUtils.isEmpty(userId) ? "" : (userId.equals("null") ? "" : userId);
    }

    /**
     * Reads "exitTo" and hands it to the activity even when the key is absent; parse failures are
     * logged and 0 is returned.
     */
    public int logoutResp(String jsonParam) {
        try {
            JSONObject object = new JSONObject(jsonParam);
            String exitTo = AbsHandler.getJsonString(object, "exitTo");

            ((PagesActivity) context).onLogoutResp(exitTo);
        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, "loginResp JSONException:" + e);
        }
        return 0;
    }

    /**
     * JavascriptInterface calls arrive on a background thread, so playback is posted to the UI
     * thread; it returns 1 only if an exception escapes, such as a context that is not an
     * Activity, and 0 otherwise, including when parsing yields null.
     */
    public int playLive(final String jsonParam) {
        GenseeLog.i(TAG, "playLive");
        System.err.println("GSEClassApi,playLive");
        try {
            final PlayParams params = parsePlayParam(jsonParam);
            if (null != params) {
                // 直播参数
                params.setPlay_type("live");

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GSLive.getIns().startLive(context, params);
                    }
                });
            }
        } catch (Exception e) {

            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * Fallback order is the given nickname, then the logged-in username, then "eSchool_" plus six
     * random digits; drawing 3,0,7,1,9,4 gives "eSchool_307194".
     */
    private String generateNickName(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            LoginInfoEntity loginInfoEntity = ((PagesActivity) context).getLoginInfoEntity();
            if (null != loginInfoEntity && !TextUtils.isEmpty(loginInfoEntity.getUsername())) {
                nickname = loginInfoEntity.getUsername();
            } else {
                StringBuilder str = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 6; i++) {
                    str.append(random.nextInt(10));
                }
                nickname = "eSchool_" + str;
            }
        }
        return nickname;
    }

    /**
     * Works like playLive with play type "vod", but has no catch, so an exception here propagates
     * to invoke and the JavaScript caller.
     */
    public int playVod(final String jsonParam) {
        GenseeLog.i(TAG, "playVod");
        System.err.println("GSEClassApi,playVod");

        final PlayParams params = parsePlayParam(jsonParam);
        if (null != params) {
            // 点播参数
            params.setPlay_type("vod");
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GSLive.getIns().startLive(context, params);
                }
            });
        }
        return 0;
    }

    /**
     * Runs GSLive's payment step on a new background thread rather than the UI thread, passing the
     * complete JSON string.
     */
    private void onPay(final String param) {
        GenseeLog.i(TAG, "onPay() called with: param = [" + param + "]");
        new Thread(new Runnable() {
            @Override
            public void run() {
                GSLive.getIns().onGotoPay(context, param);
            }
        }).start();

    }

    private void onSendErrorMsg() {
        GenseeLog.i(TAG, "onSendErrorMsg() called");
        ((PagesActivity) context).onSendErrorMsg();
    }


    public String getExtra() {
        String ret = "test";
        GenseeLog.d(TAG, "getExtra " + ret);
        return ret;
    }


    /**
     * Returns "0" for every input, so JavaScript learns nothing about success; the command's
     * outcome reaches it only through the activity callbacks.
     */
    @Override
    @JavascriptInterface
    public String invoke(String param) {
        GenseeLog.i(TAG, "invoke methed:");
        String ret = "0";
        JSONObject object = AbsHandler.converToJson(param);
        if (null == object) {
            GenseeLog.e(TAG, "invoke param is not json");
            return ret;
        }

        // Any cmd outside 1 to 6 is only logged as a warning.
        int method = AbsHandler.getJsonInt(object, "cmd");
        switch (method) {
            case 1://loginResp
                loginResp(param);
                break;
            case 2://logoutResp
                logoutResp(param);
                break;
            case 3://playLive
                playLive(param);
                break;
            case 4://playVod
                playVod(param);
                break;
            case 5://onPay
                onPay(param);
                break;
            case 6://onSendErrorMsg
                onSendErrorMsg();
                break;
            default:
                GenseeLog.w(TAG, "cmd is invoke cmd:" + method);
                break;
        }
        return ret;
    }

    /**
     * Looks up a single-String method by name on the named class and calls it on the context;
     * returns "1" after the call completes and "0" if lookup or invocation throws one of the
     * caught exceptions.
     */
    private String ivokeWithParam(String methedName, String param) {
        String ret = "0";
        String className = "com.gensee.eclass.PagesActivity";
        try {
            Class demo = Class.forName(className);
            Method method;
            method = demo.getDeclaredMethod(methedName, new Class[]{String.class});

            // 忽略权限
            method.setAccessible(true);
            method.invoke(context, param);

            ret = "1";

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null only when the JSON cannot be parsed; the nickname is resolved first, so an
     * empty one is already replaced by the generateNickName fallback.
     */
    private PlayParams parsePlayParam(String jsonParam) {
        PlayParams playParams = null;
        try {
            JSONObject object = new JSONObject(jsonParam);
            String serviceType = AbsHandler.getJsonString(object, "serviceType");
            String nickname = AbsHandler.getJsonString(object, "nickname");
            nickname = generateNickName(nickname);
            String domain = AbsHandler.getJsonString(object, "domain");
            String number = AbsHandler.getJsonString(object, "number");
            String password = AbsHandler.getJsonString(object, "password");
            String k = AbsHandler.getJsonString(object, "k");
            long userId = AbsHandler.getJsonLong(object, "userId");
            // The key is read as "loginAccout", exactly as spelled here.
            String loginAcc = AbsHandler.getJsonString(object, "loginAccout");
            String loginPwd = AbsHandler.getJsonString(object, "loginPwd");

            playParams = new PlayParams();
            playParams.setDomain(domain);
            playParams.setNumber(number);
            // 类型 webcast 是直播，training 是培训
            ServiceType sType = ServiceType.TRAINING;
            // Only the exact value "webcast" selects WEBCAST; "training", missing, empty or any
            // other text keeps TRAINING.
            if (!TextUtils.isEmpty(serviceType) && serviceType.equals("webcast")) {
                sType = ServiceType.WEBCAST;
            }
            playParams.setServiceType(sType);
            // 用户昵称，请使用自己实际的昵称
            playParams.setNickName(nickname);
            // A missing password becomes an empty join password so PlayParams never holds null for
            // it.
            if (password == null) {
                password = "";
            }
            playParams.setJoinPwd(password);
            playParams.setK(k);
            playParams.setUserId(userId);
            playParams.setLoginAccount(loginAcc);
            playParams.setLoginPwd(loginPwd);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playParams;
    }

}
