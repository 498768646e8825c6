/*
 * Shows a playback-menu popup with one wired entry, diagnose, which calls onItemSendErrorMsg and
 * then closes the popup. onItemShare is declared on the listener but not called from this class.
 * showWindow measures the wrap-content view so it can right-align the popup with the anchor and
 * lift it 11.5dp. It reads density from an activity found through the anchor.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.gensee.dezhou.R;
import com.gensee.utils.GenseeUtils;

public class VodPopMore extends PopupWindow implements View.OnClickListener {
    private View share;
    private OnMoreItemClick itemClick;
    /**
     * Cached density; 0 means unread, so the first showWindow fills it.
     */
    private float density = 0;

    public VodPopMore(Context context) {
        super(context);

    }

    public VodPopMore(Context context, OnMoreItemClick itemClick) {
        this(context);
        this.itemClick = itemClick;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vod_pop_more_layout, null);

        // Only this view gets the click listener, so onClick sees no other id from this layout.
        view.findViewById(R.id.txtDiagnose).setOnClickListener(this);
        setContentView(view);

        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
        setOutsideTouchable(false);
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a tap does not dismiss the popup either.
        if (itemClick != null) {
            switch (v.getId()) {
                case R.id.txtDiagnose:
                    itemClick.onItemSendErrorMsg();
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }


    private float getDensity(Context context) {

        // Density is fetched once; later calls ignore the context passed.
        if (density == 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public void showWindow(View anchor, boolean isCasting) {
        // Offset by anchor width minus the popup's measured width (getWidth() is the WRAP_CONTENT
        // constant) and lifted 11.5dp; at density 2.0 that is -23 px.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), (int) (-11.5 * getDensity(GenseeUtils.getActivityFromView(anchor))));
    }

    public interface OnMoreItemClick {
        /**
         * 发送直播卡顿上报
         */
        void onItemSendErrorMsg();

        void onItemShare();
    }
}
