package com.gensee.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.entity.PlayParams;
import com.gensee.player.Player;
import com.gensee.ui.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    static ActivityController<LiveActivity> open(String number, String joinPwd) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayParams p = new PlayParams();
        p.setDomain("demo.school.local");
        p.setNumber(number);
        p.setJoinPwd(joinPwd);
        p.setNickName("小明");
        p.setPlay_type("live");
        GSLive.getIns().startLive(app, p);
        Intent it = shadowOf(app).getNextStartedActivity();
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class, it).setup();
        idle(0);
        return c;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void joinShowsTitle() {
        LiveActivity a = open("20001", "").get();
        Player player = PlayerLive.getIns().getmPlayer();
        assertTrue(player.isJoined());
        assertEquals("初二数学·一次函数", ((TextView) a.findViewById(R.id.gs_tv_title)).getText().toString());
    }
}
