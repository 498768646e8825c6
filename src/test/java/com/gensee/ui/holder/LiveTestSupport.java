package com.gensee.ui.holder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gensee.core.GSLive;
import com.gensee.entity.PlayParams;
import com.gensee.ui.LiveActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The live-class start the chat and QA tests share. */
public final class LiveTestSupport {
    private LiveTestSupport() {
    }

    /** Joins room 20001 of stubs/live_rooms.txt on wifi, the way the app's start opens a live class. */
    public static LiveActivity startLive() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayParams params = new PlayParams();
        params.setDomain("demo.school.local");
        params.setNumber("20001");
        params.setPlay_type("live");
        params.setNickName("小明");
        GSLive.getIns().startLive(app, params);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
    }
}
