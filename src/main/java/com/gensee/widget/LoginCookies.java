/*
 * Builds the cookie list a web view should set for a URL from the LoginInfoEntity saved under
 * KEY_LOGIN_INFO through PreferUtil; both web views call forUrl before a load and on a sync.
 */
package com.gensee.widget;

import android.net.Uri;
import android.text.TextUtils;

import com.gensee.entity.LoginInfoEntity;
import com.gensee.utils.PreferUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已登录时，登录返回的 cookie（"a=1; b=2"）逐个拆开，连同 url 的主机地址，供两种 WebView 设置
 */
public class LoginCookies {
    public final String hostUrl;
    public final List<String> cookies = new ArrayList<String>();

    private LoginCookies(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    /** Null when the url has no host or the saved login has no cookies. */
    public static LoginCookies forUrl(String url) {
        // Needs PreferUtil.initPref to have run, because getIns is null before it.
        Object object = PreferUtil.getIns().getObject("KEY_LOGIN_INFO");
        if (TextUtils.isEmpty(url) || !(object instanceof LoginInfoEntity)) {
            return null;
        }
        String cookies = ((LoginInfoEntity) object).getCookies();
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(cookies) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        LoginCookies login = new LoginCookies(uri.getScheme() + "://" + uri.getAuthority() + "/");
        // Splits on ";", trimming and skipping blanks: "a=1; b=2;" gives "a=1" and "b=2".
        for (String cookie : cookies.split(";")) {
            if (!TextUtils.isEmpty(cookie.trim())) {
                login.cookies.add(cookie.trim());
            }
        }
        return login;
    }
}
