/*
 * Starts a class from page parameters. startLive copies the login and room fields into an
 * InitParam, picks the recording player for play type "vod" and the live activity for anything
 * else, and launches it. onGotoPay runs a billing call and hands the response back to a
 * PagesActivity.
 */
package com.gensee.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gensee.billing.Billing;
import com.gensee.entity.InitParam;
import com.gensee.entity.PlayParams;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.VodActivity;
import com.gensee.utils.GenseeLog;

/**
 * Entry for a class: builds the SDK's InitParam from the page's PlayParams and opens the recording
 * ("vod") or the live class (any other play type).
 */
public class GSLive {
    private static final String TAG = "GSLive";
    /**
     * Created eagerly, so getIns needs no locking.
     */
    private static final GSLive ins = new GSLive();

    public static GSLive getIns() {
        return ins;
    }

    public void startLive(Context context, PlayParams params) {
        GenseeLog.i(TAG, "startLive " + params);
        InitParam initParam = new InitParam();
        initParam.setDomain(params.getDomain());
        initParam.setNumber(params.getNumber());
        initParam.setLoginAccount(params.getLoginAccount());
        initParam.setLoginPwd(params.getLoginPwd());
        initParam.setNickName(params.getNickName());
        initParam.setJoinPwd(params.getJoinPwd());
        initParam.setK(params.getK());
        initParam.setServiceType(params.getServiceType());
        initParam.setUserId(params.getUserId());

        Intent intent;
        if ("vod".equals(params.getPlay_type())) {
            intent = new Intent(context, VodActivity.class);
            // The recording player also gets the room number and domain under its own keys, in
            // addition to the InitParam.
            intent.putExtra("VOD_PLAYER_SUBJECT", params.getNumber());
            intent.putExtra("VOD_PLAYER_URL", params.getDomain());
        } else {
            intent = new Intent(context, LiveActivity.class);
        }
        intent.putExtra("GS_INIT_PARAM", initParam);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void onGotoPay(Context context, String param) {
        GenseeLog.i(TAG, "onGotoPay " + param);
        String resp = Billing.pay(param);
        GenseeLog.i(TAG, "onGotoPay resp " + resp);
        // From any other context the response is only logged.
        if (context instanceof PagesActivity) {
            ((PagesActivity) context).onPayResp(resp);
        }
    }
}
