/*
 * Shows one custom text toast at a time: each call cancels the previous toast held in the static
 * field. It then builds a white text view with 12 dp horizontal and 6 dp vertical padding.
 */
package com.gensee.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with a custom background. isCenter puts it in the middle of the screen, else near the
 * bottom; yOffset moves it from there.
 */
public class GenseeToast {
    private static Toast toast;

    public static void showToast(Context context, String msg, boolean isCenter, int bgRes, int yOffset) {
        // Fixed at 2000 ms, which maps to LENGTH_SHORT.
        showToast(context, msg, 2000, isCenter, bgRes, yOffset);
    }

    public static void showToast(Context context, String msg, int duration, boolean isCenter, int bgRes, int yOffset) {
        cancelToast();
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(0xffffffff);
        int pad = GenseeUtils.dp2px(context, 12);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        if (bgRes != 0) {
            tv.setBackgroundResource(bgRes);
        } else {
            // With no background resource, a translucent black background is used.
            tv.setBackgroundColor(0xcc000000);
        }
        // Built on the application context, so the toast does not hold the calling activity.
        toast = new Toast(context.getApplicationContext());
        toast.setView(tv);
        // Toast offers only two lengths: above 2000 ms means LENGTH_LONG, so 2000 gives SHORT and
        // 3000 gives LONG.
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, yOffset);
        } else {
            // Bottom placement sits 64 dp up plus yOffset; at density 2 with yOffset 10 that is
            // 128 + 10 = 138 px.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, GenseeUtils.dp2px(context, 64) + yOffset);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
