/*
 * Stores log-upload identity, description and endpoint settings in one private SharedPreferences
 * file and reads them back as string maps for building log uploads. A single lazily created
 * instance caches the preferences handle, which is opened from the application context on the
 * first call that passes a non-null Context. setDefDesc, getDomain and getTextList use only that
 * cached handle, so a Context-taking method must run before them.
 */
package com.gensee.utils.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.gensee.common.GenseeConfig;

import java.util.HashMap;
import java.util.Map;

public class LogProperty {
    public static final String LOG_DOMAIN = "log_domain";
    public static final String LOG_UPLOAD_URL = "log_updateurl";
    public static final String LOG_NOTIFY_URL = "log_notifyurl";

    private static final String DEF_DOMAIN = "demo.gensee.com";
    private static final String LOG_PREFERENCE = "gensee.log.preference";

    private static final String LOG_SITEID = "log_siteid";
    private static final String LOG_USERID = "log_userid";
    private static final String LOG_USERNAME = "log_username";
    private static final String LOG_CONFID = "log_confid";
    private static final String LOG_DESC = "log_desc";

    private SharedPreferences mPreferences;

    /**
     * Shared instance returned by getIns and by both setProperty overloads for call chaining.
     */
    private static LogProperty ins = null;

    public static LogProperty getIns(){
        if (ins == null){
            ins = new LogProperty();
        }

        return ins;
    }

    public SharedPreferences getPreferences(Context context) {
        if (mPreferences == null && context != null){
            // Using the application context keeps the cached handle from holding an Activity; a
            // null context leaves the handle unset, so the method returns null.
            mPreferences = context.getApplicationContext().getSharedPreferences(LOG_PREFERENCE,
                    Context.MODE_PRIVATE);
        }
        return mPreferences;
    }


    /**
     * 设置属性参数
     * @param context
     * @param username
     * @param confId
     * @param userId
     * @param siteId
     * @param defDesc  日志上传中的描述信息的默认值
     * @param domain
     */
    public LogProperty setProperty(Context context, String username, String confId, long userId, long siteId, String defDesc, String domain) {
        // With no handle, nothing is written and the instance is returned unchanged.
        SharedPreferences preferences = getPreferences(context);

        if (preferences == null){
            return ins;
        }
        SharedPreferences.Editor editor = preferences.edit();

        // These four values are always overwritten, even with null strings, while a null defDesc
        // or domain keeps any previously stored value.
        editor.putString(LOG_USERNAME, username)
                .putString(LOG_CONFID, confId)
                .putLong(LOG_USERID, userId)
                .putLong(LOG_SITEID, siteId)
                ;
        if (null != defDesc) {
            editor.putString(LOG_DESC, defDesc);
        }
        if (domain != null){
            editor.putString(LOG_DOMAIN, domain);
        }

        // commit writes synchronously, so reads made after this call see the new values.
        editor.commit();

        return ins;
    }

    public LogProperty setProperty(Context context, String updateUrl, String notifyUrl) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences == null){
            return ins;
        }
        preferences.edit().putString(LOG_UPLOAD_URL, updateUrl).
                putString(LOG_NOTIFY_URL, notifyUrl).commit();

        return ins;
    }

    /**
     * 设置日志上传中的描述信息的默认
     * @param desc
     */
    public void setDefDesc(String desc){
        // Before any Context-taking call has loaded the handle, the description is dropped without
        // being stored.
        if (mPreferences != null) {
            mPreferences.edit().putString(LOG_DESC, desc).commit();
        }
    }

    public String getDomain(){
        if (mPreferences != null){
            // Falls back to DEF_DOMAIN both when no handle is loaded and when no domain was ever
            // stored.
            return mPreferences.getString(LOG_DOMAIN, DEF_DOMAIN);
        }else{
            return DEF_DOMAIN;
        }
    }

    public Map<String, String> getPropertyList(Context context) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences == null){
            return null;
        }

        Map<String, String> logList = new HashMap<String, String>();
        // Unset ids read as 0, so the map holds "0" rather than leaving the key out; an unset
        // confid becomes "".
        logList.put("siteid", "" + preferences.getLong(LOG_SITEID, 0));
        logList.put("userid", "" + preferences.getLong(LOG_USERID, 0));
        logList.put("confid", preferences.getString(LOG_CONFID, ""));

        return logList;
    }

    public Map<String, String> getUrls(Context context) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences == null){
            return null;
        }

        Map<String, String> urlList = new HashMap<String, String>();

        // Keys reuse the preference key names. Unset URLs fall back to the log server under the
        // system property "eschool.server" (as the school lookup), else map to "".
        String server = System.getProperty("eschool.server");
        // A stored URL, even an empty one, takes precedence over the server-derived default.
        urlList.put(LOG_UPLOAD_URL, preferences.getString(LOG_UPLOAD_URL, server == null ? "" : server + "/log/upload"));
        urlList.put(LOG_NOTIFY_URL, preferences.getString(LOG_NOTIFY_URL, server == null ? "" : server + "/log/notify"));

        return urlList;
    }

    public  Map<String, String> getTextList(String desc) {
        // Requires the handle to have been loaded by an earlier Context-taking call. A stored
        // description replaces the "SDK" plus version default, but the "Android " prefix is always
        // added.
        String defDesc =  "Android " + mPreferences.getString(LOG_DESC, "SDK" + GenseeConfig.getSDKVersion());
        String districption = "";
        // For example, desc "crash" with stored description "demo" gives "crash,Android demo"; a
        // null or empty desc gives just "Android demo".
        if (desc != null && !"".equals(desc)){
            districption = desc + "," + defDesc;
        }else{
            districption = defDesc;
        }
        Map<String, String> textList = new HashMap<String, String>();
        textList.put("username", mPreferences.getString(LOG_USERNAME, ""));
        textList.put("desc", districption);
        return textList;
    }
}
