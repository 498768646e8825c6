/*
 * Offers three playback speeds in a fixed-size popup and reports the choice to OnMoreItemClick as
 * an index constant before closing. The caller passes the current index to showWindow, which marks
 * the matching icon as selected. It places the popup above the anchor, shifted sideways by another
 * view's on-screen position. Width and height come from dimension resources, so getWidth and
 * getHeight give real pixel sizes for that placement.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gensee.dezhou.R;

public class VodSpeedPopMore extends PopupWindow implements View.OnClickListener {
    private LinearLayout speed10ly;
    private LinearLayout speed15ly;
    private LinearLayout speed20ly;
    private ImageView speed10iv;
    private ImageView speed15iv;
    private ImageView speed20iv;
    private OnMoreItemClick itemClick;
    /**
     * 0, 1 and 2 map to the rows with ids speed_rate10_ly, speed_rate15_ly and speed_rate20_ly;
     * listeners receive these indices, not rates.
     */
    public final static int SPEED_RATE_10 = 0;
    public final static int SPEED_RATE_15 = 1;
    public final static int SPEED_RATE_20 = 2;
    private float density = 0;

    public VodSpeedPopMore(Context context) {
        super(context);

    }

    public VodSpeedPopMore(Context context, OnMoreItemClick itemClick) {
        this(context);
        this.itemClick = itemClick;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vod_speed_rate_pop_layout, null);
        speed10ly = view.findViewById(R.id.speed_rate10_ly);
        speed10iv = view.findViewById(R.id.speed_rate10_iv);
        speed15ly = view.findViewById(R.id.speed_rate15_ly);
        speed15iv = view.findViewById(R.id.speed_rate15_iv);
        speed20ly = view.findViewById(R.id.speed_rate20_ly);
        speed20iv = view.findViewById(R.id.speed_rate20_iv);
        speed10ly.setOnClickListener(this);
        speed15ly.setOnClickListener(this);
        speed20ly.setOnClickListener(this);

        setContentView(view);

        setWidth(context.getResources().getDimensionPixelSize(R.dimen.player_speed_pop_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.player_speed_pop_height));
        setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
        setOutsideTouchable(false);
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        if (itemClick != null) {
            // Each row's container carries the click listener, so ids are matched against the _ly
            // views, not the icons.
            switch (v.getId()) {
                case R.id.speed_rate20_ly: {
                    itemClick.onVodSpeedSelect(SPEED_RATE_20);
                    break;
                }
                case R.id.speed_rate15_ly: {
                    itemClick.onVodSpeedSelect(SPEED_RATE_15);
                    break;
                }
                case R.id.speed_rate10_ly: {
                    itemClick.onVodSpeedSelect(SPEED_RATE_10);
                    break;
                }
                default:
                    break;
            }
            dismiss();
        }
    }


    private float getDensity(Context context) {

        if (density == 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public void showWindow(View anchor, View toView, int nCurSelectSpeedRate) {
        int location[] = new int[2];
        toView.getLocationOnScreen(location);
        // x is toView's screen left plus half its width minus half the popup width, counted from
        // the anchor's left. A toView at 900 px, 100 wide, with a 200-wide popup gives 850. y is
        // minus anchor height minus popup height, so anchor 120 and popup 300 give -420, lifting
        // the popup's bottom to the anchor's top.
        showAsDropDown(anchor, location[0] + toView.getWidth() / 2 - getWidth() / 2, -anchor.getHeight() - getHeight());
        if (nCurSelectSpeedRate == SPEED_RATE_10) {
            speed10iv.setSelected(true);
        } else if (nCurSelectSpeedRate == SPEED_RATE_15) {
            speed15iv.setSelected(true);
        } else {
            speed20iv.setSelected(true);
        }
    }

    public interface OnMoreItemClick {
        void onVodSpeedSelect(int selectSpeed);
    }
}
