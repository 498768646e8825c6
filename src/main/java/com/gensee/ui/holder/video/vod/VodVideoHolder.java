/*
 * Acts as the hub between player callbacks, the float bar holder, the play bar holder and the
 * swipe touch holder; most interface methods forward to one of them. Player callbacks toggle the
 * cover through post. The play bar and touch holders are attached after construction through
 * setVodVideoPlayBarHolder and initVodVideoTouchHolder. Until then, calls meant for them are
 * dropped by null checks, while the float bar holder exists from initComp on.
 */
package com.gensee.ui.holder.video.vod;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.VodPlayerImp;
import com.gensee.dezhou.R;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.vdbar.vod.VodVideoVdBarHolder;
import com.gensee.ui.holder.video.AbstractVideoHolder;
import com.gensee.view.GSVideoView;

/**
 * Video pane of a recording: the video view with its cover (shown until the video starts) and
 * float bar, joined to the play bar and to the swipe-to-seek touch handling on the top float.
 */
public class VodVideoHolder extends AbstractVideoHolder implements VodPlayerImp.OnVodVideoListener,
        VodVideoVdBarHolder.OnVodVideoVdBarListener, VodVideoViewTouchHolder.OnVodVideoViewTouchListener,
        VodVideoPlayBarHolder.OnVodVideoPlayTouchListener {
    private GSVideoView videoView;
    private View videoCover;
    private VodVideoVdBarHolder mVdBarHolder;
    private VodVideoPlayBarHolder mPlayBarHolder;
    private VodVideoViewTouchHolder mTouchHolder;
    /**
     * May stay null; every use below checks it, except the pass-through to the float bar in
     * setVDListener.
     */
    private IVDClickListener listener;

    public VodVideoHolder(View view, Object data) {
        super(view, data);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        videoView = (GSVideoView) findViewById(R.id.vodVideoView);
        videoCover = findViewById(R.id.vodVideoCover);
        // The float bar holder is created with no value and reports back to this holder through
        // its listener.
        mVdBarHolder = new VodVideoVdBarHolder(findViewById(R.id.vodVideoVdBar), null);
        mVdBarHolder.setOnVodVideoVdBarListener(this);
    }

    public GSVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void setVDListener(IVDClickListener vdClickListener) {
        listener = vdClickListener;
        // The same listener is shared with the float bar, so its buttons reach the screen
        // directly.
        mVdBarHolder.setVDListener(vdClickListener);
    }

    public void setVodVideoPlayBarHolder(VodVideoPlayBarHolder holder) {
        mPlayBarHolder = holder;
        // Registers this holder as the play bar's touch listener. Seek drags on the bar come back
        // through onStartTrackingTouch and related methods, and from there go on to the touch
        // holder.
        holder.setOnVodVideoPlayTouchListener(this);
    }

    public void initVodVideoTouchHolder(View topFloatView) {
        // The touch holder wraps the top float view, not the video view, and reports swipe seeks
        // back to this holder.
        mTouchHolder = new VodVideoViewTouchHolder(topFloatView, null);
        mTouchHolder.setOnVideoViewTouchListener(this);
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void continueShowBottomBtns() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void delayDismissFloatBottomBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
    }

    @Override
    public void showFullScreen() {
        // New layout params replace the old ones, so any rules or margins the root had before are
        // dropped.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
    }

    @Override
    public void onVideoStart() {
        // Posted so that the cover changes on the UI thread whichever thread the player callback
        // runs on.
        post(new Runnable() {
            @Override
            public void run() {
                videoCover.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onVodInitPlayer() {
        post(new Runnable() {
            @Override
            public void run() {
                videoCover.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        if (listener != null) {
            listener.onFloatBtnShow(1, visibility);
        }
    }

    @Override
    public boolean isTouch() {
        // Swipe-to-seek acts only while listener.isTop(1) is true; with no listener it is off.
        return listener != null && listener.isTop(1);
    }

    @Override
    public void onVideoViewSingleClick() {
        // A tap shows this pane's float buttons and asks the activity to hide the document's float
        // buttons.
        mVdBarHolder.showFloatBtns();
        ((VodActivity) getContext()).dismissDocFloatButtons();
    }

    @Override
    public void onVideoViewDoubleClick() {
        if (listener != null) {
            listener.onSwitchToFull(1);
        }
    }

    @Override
    public void onVodSeekTouchBegin() {
        // Seek drags from the touch holder are relayed to the play bar, so its progress follows
        // the swipe.
        if (mPlayBarHolder != null) {
            mPlayBarHolder.onVodSeekTouchBegin();
        }
    }

    @Override
    public void onVodSeekTouchEnd() {
        if (mPlayBarHolder != null) {
            mPlayBarHolder.onVodSeekTouchEnd();
        }
    }

    @Override
    public void onVodSeekTouchRate(double rate) {
        if (mPlayBarHolder != null) {
            mPlayBarHolder.onVodSeekTouchRate(rate);
        }
    }

    @Override
    public void onVodVideoPlayTime(String time, String oneTime) {
        if (mTouchHolder != null) {
            // Play times from the play bar go the other way, to the touch holder.
            mTouchHolder.onVodVideoPlayTime(time, oneTime);
        }
    }

    @Override
    public void onStartTrackingTouch() {
        if (mTouchHolder != null) {
            mTouchHolder.onStartTrackingTouch();
        }
    }

    @Override
    public void onStopTrackingTouch() {
        if (mTouchHolder != null) {
            mTouchHolder.onStopTrackingTouch();
        }
    }

    @Override
    public void onStartTrackingDirection(boolean bRight) {
        if (mTouchHolder != null) {
            mTouchHolder.onStartTrackingDirection(bRight);
        }
    }
}
