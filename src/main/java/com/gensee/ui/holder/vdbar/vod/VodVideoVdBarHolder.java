/*
 * Makes the whole root view act as the auto-hiding bar. initComp points rightBar at rootView
 * without calling super, so VodVdBar's toggle, dismiss and 3 s hide apply to the entire view.
 * Clicks are ignored, and only title visibility changes are passed on, to the listener when one is
 * set.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;

public class VodVideoVdBarHolder extends VodVdBar {
    private OnVodVideoVdBarListener mOnVodVideoVdBarListener;

    public VodVideoVdBarHolder(View convertView, Object object) {
        super(convertView, object);
    }

    public void setOnVodVideoVdBarListener(OnVodVideoVdBarListener mOnVodVideoVdBarListener) {
        this.mOnVodVideoVdBarListener = mOnVodVideoVdBarListener;
    }

    @Override
    protected void initData(Object object) {
    }

    @Override
    protected void initComp(Object object) {
        // super.initComp is not called, so no R.id.rightBar lookup takes place. Slide animations
        // run only once the root view has a measured width.
        rightBar = rootView;
    }

    @Override
    public void onClick(View v) {
    }

    public interface OnVodVideoVdBarListener {
        void onShowFloatTitle(int visibility);
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
        if (null != mOnVodVideoVdBarListener) {
            mOnVodVideoVdBarListener.onShowFloatTitle(visibility);
        }
    }
}
