/*
 * Extends the shared video touch handler for recorded video, turning horizontal swipes on the
 * video into seek requests and showing a popup with the seek direction and times. Its listener
 * must implement OnVodVideoViewTouchListener, because the base listener is cast to it before every
 * seek callback. A swipe starts with onVodSeekTouchBegin the first time the popup appears, sends a
 * rate on each move, and ends with onVodSeekTouchEnd on release when nScrollState is 2. The other
 * public methods let seek-bar drags drive the same popup.
 */
package com.gensee.ui.holder.video.vod;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.ui.holder.video.VideoViewTouchHolder;

public class VodVideoViewTouchHolder extends VideoViewTouchHolder {

    private LinearLayout seekTouchLy;
    private ImageView seekDirectionIv;
    private TextView haveTimeTv;
    private TextView allTimeTv;


    public VodVideoViewTouchHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        seekTouchLy = (LinearLayout) findViewById(R.id.seek_pop_ly);
        seekDirectionIv = (ImageView) findViewById(R.id.seek_pop_iv);
        haveTimeTv = (TextView) findViewById(R.id.seek_have_time_pop_tv);
        allTimeTv = (TextView) findViewById(R.id.seek_all_time_pop_tv);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Release and cancel are handled before the base class sees the event, so the popup is
        // hidden and the seek is sent first.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (nScrollState == 2) {
                    seekTouchLy.setVisibility(View.GONE);
                    if (mOnVideoViewTouchListener != null) {
                        ((OnVodVideoViewTouchListener) mOnVideoViewTouchListener).onVodSeekTouchEnd();
                    }

                }
                break;
            default:
                break;
        }
        super.onTouch(v, event);
        // The touch is consumed only while the listener reports touch is allowed; otherwise the
        // event passes on.
        return mOnVideoViewTouchListener != null && mOnVideoViewTouchListener.isTouch();
    }

    /**
     * 视屏触摸事件水平滑动
     */
    @Override
    protected void horizonralScroll(MotionEvent event) {

        // Swipes are ignored unless the listener allows touch.
        if (mOnVideoViewTouchListener != null && mOnVideoViewTouchListener.isTouch()) {
            // The popup's visibility marks whether this swipe has begun, so the begin callback
            // fires once per swipe.
            if (seekTouchLy.getVisibility() != View.VISIBLE) {
                seekTouchLy.setVisibility(View.VISIBLE);
                if (mOnVideoViewTouchListener != null) {
                    ((OnVodVideoViewTouchListener) mOnVideoViewTouchListener).onVodSeekTouchBegin();
                }
            }

            if (mOnVideoViewTouchListener != null) {
                // The rate is the horizontal distance from the down event over the view width: on
                // a 1080 px view, a 270 px swipe right gives 0.25 and selects the right-direction
                // icon.
                seekDirectionIv.setSelected(event.getRawX() > downEvent.getRawX());
                ((OnVodVideoViewTouchListener) mOnVideoViewTouchListener).onVodSeekTouchRate((double) (event
                        .getRawX() - downEvent.getRawX()) / rootView.getWidth());
            }
        }
    }

    /**
     * These take the same arguments as the bar holder's touch listener, so seek-bar drags can show
     * this popup too.
     */
    public void onVodVideoPlayTime(String time, String allTime) {
        haveTimeTv.setText(time);
        allTimeTv.setText(allTime);
    }

    public void onStartTrackingTouch() {
        if (seekTouchLy.getVisibility() != View.VISIBLE) {
            seekTouchLy.setVisibility(View.VISIBLE);
        }
    }

    public void onStopTrackingTouch() {
        // Seek-bar drags end here, hiding the popup just as a release does in onTouch.
        seekTouchLy.setVisibility(View.GONE);
    }

    public void onStartTrackingDirection(boolean bRight) {
        seekDirectionIv.setSelected(bRight);
    }

    public interface OnVodVideoViewTouchListener extends OnVideoViewTouchListener {
        /**
         * 拖动播放触摸时
         */
        void onVodSeekTouchBegin();

        /**
         * 视频触摸事件触摸结束时
         */
        void onVodSeekTouchEnd();

        /**
         * 拖动播放触摸时
         */
        void onVodSeekTouchRate(double rate);
    }


}
