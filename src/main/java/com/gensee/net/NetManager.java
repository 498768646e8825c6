/*
 * Client for the school's HTTP API, kept as one process-wide instance. getServerSchoolInfo posts a
 * school code to a fixed lookup server, parses the returned link list into a SchoolInfoEntity, and
 * saves it both in a field and in PreferUtil. login and getNotifications then take their URLs from
 * that saved entity, so the lookup must have succeeded once before either is called. Each request
 * gives a parsed entity to IHttpCallback.onHttpCallback when a response arrives, or passes the
 * HTTP layer's error resource id to onConnectErr.
 */
package com.gensee.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.gensee.dezhou.R;
import com.gensee.entity.BaseEntity;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.NotificationEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.entity.TabItem;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetManager
{

    private static final String TAG = "NetManager";
    /**
     * Single shared instance, created lazily by getIns; the school and login entities below live
     * on it and are shared by every caller.
     */
    private static NetManager netManager;

    // The system property "eschool.server" (a base URL) points the lookup at another server.
    public static final String GET_SCHOOL_INFO_URL = System.getProperty("eschool.server") == null
            ? "http://appshell.example/eschool/api/s/" : System.getProperty("eschool.server") + "/eschool/api/s/";//实际地址

    private SchoolInfoEntity schoolInfoEntity;

    public LoginInfoEntity getLoginInfoEntity()
    {
        return loginInfoEntity;
    }

    public SchoolInfoEntity getSchoolInfoEntity()
    {
        return schoolInfoEntity;
    }

    private LoginInfoEntity loginInfoEntity;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test under the class lock stops two first callers from each building one.
     */
    public static NetManager getIns()
    {
        if (null == netManager)
        {
            synchronized (NetManager.class)
            {
                if (null == netManager)
                {
                    netManager = new NetManager();
                }
            }
        }
        return netManager;
    }

    private NetManager()
    {
    }

    /**
     * Clears only the in-memory entities. The copies saved under KEY_SCHOOL_INFO and
     * KEY_LOGIN_INFO stay, so a later login or getNotifications reloads the school info from
     * storage.
     */
    public void release()
    {
        schoolInfoEntity = null;
        loginInfoEntity = null;
    }

    /**
     * 上传用户输入的学校Code，然后获取该学校对应的服务器配置信息
     *
     * @param schoolCode
     * @param iHttpCallback
     */
    public void getServerSchoolInfo(final String schoolCode, final IHttpCallback iHttpCallback)
    {
        final String url = GET_SCHOOL_INFO_URL;
        GenseeLog.i(TAG, "start getServerSchoolInfo url:" + url + ",schoolCode:" + schoolCode);
        Map<String, String> map = new HashMap<String, String>();
        // The school code travels as the single form field sid.
        map.put("sid", schoolCode);
        HttpProxy.httpPost(url, map, new HttpProxy.IHttpResp()
        {
            @Override
            public void onResp(HttpResult httpResult)
            {
                GenseeLog.i(TAG, "getServerSchoolInfo onResp,httpResult " + httpResult);
                // A result entity is built for every response and given to the callback, with the
                // raw HTTP status copied in so the caller can tell a server rejection from a parse
                // failure.
                final SchoolInfoEntity entity = new SchoolInfoEntity();
                entity.setHttpResultcode(httpResult.getResultCode());
                if (httpResult.getResultCode() == HttpURLConnection.HTTP_OK)
                {
                    //请求成功
                    try
                    {
                        // Expected body: top-level code and message, plus a data object with id,
                        // name and a links array; any missing key throws JSONException and lands
                        // in the catch below.
                        JSONObject joResult = new JSONObject(httpResult.getResultValue());
                        entity.setCode(joResult.getInt("code"));
                        entity.setMessage(joResult.getString("message"));

                        JSONObject jData = joResult.getJSONObject("data");
                        entity.setId(jData.getInt("id"));
                        entity.setName(jData.getString("name"));

                        JSONArray jLinkArray = jData.getJSONArray("links");
                        ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
                        // Counts only tab links, so tabs are numbered in the order they appear
                        // whatever other links lie between them: for links [login, tab A,
                        // forgetpwd, tab B], A gets 0 and B gets 1.
                        int position = 0;
                        for (int i = 0; i < jLinkArray.length(); i++)
                        {
                            JSONObject jo = jLinkArray.getJSONObject(i);
                            String ref = jo.getString("rel");
                            // Links without a rel are skipped, and any rel other than the four
                            // handled below is ignored as well.
                            if (TextUtils.isEmpty(ref))
                            {
                                continue;
                            }
                            if (ref.equals("login"))
                            {//登录URL
                                entity.setLoginUrl(jo.getString("href"));
                            }
                            else if (ref.equals("forgetpwd"))
                            {//忘记密码URL
                                entity.setForgetPswUrl(jo.getString("href"));
                            }
                            else if (ref.equals("notifications"))
                            {//获取未读消息数URL
                                entity.setNotificationsUrl(jo.getString("href"));
                            }
                            else if (ref.equals("tab"))
                            {//TAB及内嵌WEB地址
                                // Each tab link must carry href, title and icon, or getString
                                // throws and the whole lookup fails.
                                TabItem tabItem = new TabItem(position++,jo.getString("href"), jo.getString("title"));
                                tabItems.add(tabItem);

                                // Every tab overwrites the single icon URL, so after the loop it
                                // holds the icon of the last tab only.
                                entity.setTabIconUrl(jo.getString("icon"));
                            }
                        }
                        entity.setTabItems(tabItems);
                        if (!TextUtils.isEmpty(entity.getTabIconUrl()))
                        {
                            GenseeLog.i(TAG, "httpDownloadTabIcon start url:" + entity.getTabIconUrl());
                            // Only one icon download is started, for the icon URL left by the last
                            // tab.
                            HttpDownloadProxy.httpDownloadTabIcon(entity.getTabIconUrl());
                        }
                        // Wall-clock time: isExpire() compares it with the clock.
                        entity.setUpdateTime(System.currentTimeMillis());

                        //把学校信息保存下来
                        schoolInfoEntity = entity;
                        // Persisting both the code and the entity is what lets login and
                        // getNotifications work after the in-memory field is lost.
                        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", schoolCode);
                        PreferUtil.getIns().putObject("KEY_SCHOOL_INFO", schoolInfoEntity);
                    } catch (Exception e)
                    {
                        GenseeLog.e(TAG, e.getMessage());
                        e.printStackTrace();
                        // 4000 is not an HTTP status; it marks a 200 response whose body could not
                        // be read. A parse failure stops before the field and preferences are
                        // updated, so the earlier school info stays in place.
                        entity.setHttpResultcode(4000);
                        entity.setMessage("获取学校信息失败");
                    }
                }
                else
                {
                    try
                    {
                        // Error bodies may still carry message and code. If they don't, a generic
                        // retry message is used and code is not set.
                        JSONObject joResult = new JSONObject(httpResult.getResultValue());
                        entity.setMessage(joResult.getString("message"));
                        entity.setCode(joResult.getInt("code"));
                    } catch (Exception e)
                    {
                        entity.setMessage("连接失败，请重试");
                        GenseeLog.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
                iHttpCallback.onHttpCallback(entity);
            }

            @Override
            public void onConnectErr(int errResId)
            {
                // Transport failures skip entity building and pass the HTTP layer's string
                // resource id straight through.
                iHttpCallback.onConnectErr(errResId);
            }
        });
    }

    /**
     * 登录
     *
     * @param loginParam
     * @param iHttpCallback
     */
    public void login(final HashMap<String, String> loginParam, final IHttpCallback iHttpCallback)
    {
        // After a process restart only the saved school info is left (as getNotifications does).
        if (schoolInfoEntity == null)
        {
            // Requires a school lookup to have been saved at some point. The field is reused as-is
            // when already set, unlike getNotifications, which always reloads it.
            schoolInfoEntity = (SchoolInfoEntity) PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        }
        if (!TextUtils.isEmpty(schoolInfoEntity.getLoginUrl()))
        {
            final String url = schoolInfoEntity.getLoginUrl();
            GenseeLog.i(TAG, "start login url:" + url);
            // loginParam is posted unchanged; on success its username and password entries are
            // also copied into the saved login info.
            HttpProxy.httpPost(url, loginParam, new HttpProxy.IHttpResp()
            {
                @Override
                public void onResp(HttpResult httpResult)
                {
                    GenseeLog.i(TAG, "login onResp:" + httpResult.getResultCode());
                    LoginInfoEntity entity = new LoginInfoEntity();
                    entity.setHttpResultcode(httpResult.getResultCode());
                    if (httpResult.getResultCode() == HttpURLConnection.HTTP_OK)
                    {
                        try
                        {
                            JSONObject joResult = new JSONObject(httpResult.getResultValue());
                            entity.setCode(joResult.getInt("code"));
                            entity.setMessage(joResult.getString("message"));
                            JSONObject joData = joResult.getJSONObject("data");
                            // The session cookie string is read from data.Cookie. The entity is
                            // stored only after this succeeds, so a parse failure keeps the
                            // earlier login info.
                            entity.setCookies(joData.getString("Cookie"));
                            loginInfoEntity = entity;
                            loginInfoEntity.setUsername(loginParam.get("username"));
                            // Credentials come from the request map, not the response, and are
                            // persisted with the cookie under KEY_LOGIN_INFO.
                            loginInfoEntity.setPassword(loginParam.get("password"));
                            //保存登录信息
                            PreferUtil.getIns().putObject("KEY_LOGIN_INFO", loginInfoEntity);
                        } catch (Exception e)
                        {
                            // Same 4000 marker as the school lookup. The body's message is kept if
                            // it was read before the failure.
                            entity.setHttpResultcode(4000);
                            GenseeLog.e(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            JSONObject joResult = new JSONObject(httpResult.getResultValue());
                            // Unlike the school lookup, only message is read from an error body
                            // here; code is not set.
                            entity.setMessage(joResult.getString("message"));
                        } catch (Exception e)
                        {
                            entity.setMessage("连接失败，请重试");
                            GenseeLog.e(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    iHttpCallback.onHttpCallback(entity);
                }

                @Override
                public void onConnectErr(int errResId)
                {
                    iHttpCallback.onConnectErr(errResId);
                }
            });
        }
        else
        {
            // With no login URL the request is never sent, and the callback's error path fires at
            // once with a fixed resource id.
            iHttpCallback.onConnectErr(R.string.connect_req_failure);
        }
    }

    /**
     * 获取未读消息数
     *
     * @param param         请求参数
     * @param iHttpCallback
     */
    public void getNotifications(final Map<String, String> param, final IHttpCallback iHttpCallback)
    {
        // Always reloads from preferences and replaces the in-memory entity, so it reflects the
        // last saved lookup; this also requires a lookup to have been saved.
        schoolInfoEntity = (SchoolInfoEntity) PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        final String url = schoolInfoEntity.getNotificationsUrl();
        if (TextUtils.isEmpty(url))
        {
            // With no notifications URL nothing is sent and neither callback method is called, so
            // the caller gets no result at all.
            GenseeLog.e(TAG, "getNotifications url == null");
        }
        else
        {
            GenseeLog.i(TAG, "start getNotifications url:" + url);
            // httpGet takes the parameters before the URL, the reverse of httpPost.
            HttpProxy.httpGet(param, url, new HttpProxy.IHttpResp()
            {
                @Override
                public void onResp(HttpResult httpResult)
                {
                    GenseeLog.i(TAG, "getNotifications onResp:" + httpResult);
                    NotificationEntity entity = new NotificationEntity();
                    entity.setHttpResultcode(httpResult.getResultCode());
                    if (httpResult.getResultCode() == HttpURLConnection.HTTP_OK)
                    {
                        try
                        {
                            JSONObject joResult = new JSONObject(httpResult.getResultValue());
                            // The unread count is the integer data field itself, not an object as
                            // in the other responses.
                            entity.setCounts(joResult.getInt("data"));
                        } catch (Exception e)
                        {
                            entity.setHttpResultcode(4000);
                            e.printStackTrace();
                            GenseeLog.e(TAG, e.getMessage());
                        }
                    }
                    else
                    {
                        try
                        {
                            JSONObject joResult = new JSONObject(httpResult.getResultValue());
                            entity.setMessage(joResult.getString("message"));
                        } catch (Exception e)
                        {
                            entity.setMessage("连接失败，请重试");
                            GenseeLog.e(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    iHttpCallback.onHttpCallback(entity);
                }

                @Override
                public void onConnectErr(int errResId)
                {
                    iHttpCallback.onConnectErr(errResId);
                }
            });
        }
    }

    /**
     * onHttpCallback receives a SchoolInfoEntity, LoginInfoEntity or NotificationEntity depending
     * on the request, so callers cast according to which method they called; onConnectErr receives
     * a string resource id.
     */
    public interface IHttpCallback
    {//网络回调接口
        void onHttpCallback(BaseEntity entity);

        void onConnectErr(int errResId);
    }
}
