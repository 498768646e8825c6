/*
 * Right-bar controls holding a single full-screen switch, built on VodVdBar's show and 3 s
 * auto-hide logic. A tap on the switch notifies OnVodVdBarListener and restarts the hide
 * countdown. Title visibility changes from VodVdBar go to the same listener, and both calls skip a
 * null listener.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;
import android.widget.ImageView;

import com.gensee.dezhou.R;

public class VodDocVdBarHolder extends VodVdBar {
    private ImageView imgFullScreen;
    private OnVodVdBarListener mOnVodVdBarListener;

    public VodDocVdBarHolder(View convertView, Object object) {
        super(convertView, object);
    }

    public void setOnVodVdBarListener(OnVodVdBarListener mOnVodVdBarListener) {
        this.mOnVodVdBarListener = mOnVodVdBarListener;
    }

    @Override
    protected void initData(Object object) {

    }

    @Override
    protected void initComp(Object object) {
        // The base lookup assigns rightBar, and it is looked up again here before the button is
        // searched inside it.
        super.initComp(object);
        rightBar = findViewById(R.id.rightBar);
        imgFullScreen = (ImageView) rightBar.findViewById(R.id.imgSwitchScreen);
        imgFullScreen.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSwitchScreen:
                if (mOnVodVdBarListener != null) {
                    mOnVodVdBarListener.onSwitchToFullScreen();
                }
                // Restarts the countdown, so the bar stays for 3 s after the tap.
                delayDismissFloatBtns();
                break;

            default:
                break;
        }
    }

    public interface OnVodVdBarListener {
        void onSwitchToFullScreen();

        void onShowFloatTitle(int visibility);
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
        if (null != mOnVodVdBarListener) {
            mOnVodVdBarListener.onShowFloatTitle(visibility);
        }
    }

    /**
     * imgFullScreen is assigned in initComp, so this and the next method need initComp to have
     * run.
     */
    public void setImageFullScreenSelect(boolean selected) {
        imgFullScreen.setSelected(selected);
    }

    public void setImageFullScreenVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the bar's layout.
        imgFullScreen.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
