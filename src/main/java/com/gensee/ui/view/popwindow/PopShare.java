/*
 * Builds a popup whose only content is a padded text view with the share label. It spans the full
 * width, takes the text's height and is shown at the bottom; being outside-touchable and
 * focusable, it closes on a touch outside it.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.dezhou.R;

/**
 * Share panel shown at the bottom of the screen.
 */
public class PopShare extends PopupWindow {

    public PopShare(Context context) {
        super(context);
        TextView view = new TextView(context);
        view.setText(R.string.vod_share);
        view.setBackgroundResource(R.color.vod_pop_bg);
        view.setTextColor(context.getResources().getColor(R.color.vod_pop_text));
        // 16 dp in pixels, truncated; for example, density 2.625 gives 42.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Always placed at the bottom of parent's window with no offset.
     */
    public void showAtLocation(View parent, Object itemClick) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
