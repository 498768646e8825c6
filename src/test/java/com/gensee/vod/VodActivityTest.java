package com.gensee.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.core.GSLive;
import com.gensee.dezhou.R;
import com.gensee.entity.PlayParams;
import com.gensee.ui.VodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    private ActivityController<VodActivity> controller;

    /** Opens the recording the way a page's bridge does: GSLive.startLive with play type "vod". */
    private VodActivity open(String number, boolean wifi) {
        if (wifi) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PlayParams params = new PlayParams();
        params.setDomain("school.test");
        params.setNumber(number);
        params.setNickName("小明");
        params.setPlay_type("vod");
        GSLive.getIns().startLive(page, params);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(VodActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VodActivity.class, intent).setup();
        idle(0);
        return controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int progress(Activity a) {
        return ((SeekBar) a.findViewById(R.id.player_seekbar_sk)).getProgress();
    }

    @Test
    public void openShowsSubjectAndLength() {
        VodActivity a = open("57726439", true);
        assertEquals("高一数学：函数的单调性", text(a, R.id.txtTitle));
        assertEquals(View.GONE, a.findViewById(R.id.linLoadView).getVisibility());
        assertEquals(600000, ((SeekBar) a.findViewById(R.id.player_seekbar_sk)).getMax());
        assertEquals("10:00", text(a, R.id.player_all_time_tv));
        idle(5000);
        assertEquals(5000, progress(a));
        assertEquals("00:05", text(a, R.id.player_have_time_tv));
    }
}
