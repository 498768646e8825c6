/*
 * Drives the playback control bar of a recorded-video player: it shows play state, elapsed and
 * total time, speed and full-screen buttons, and turns seek-bar drags or swipes on the video into
 * seeks on the VodPlayerImp passed in. The player reports back through the OnVodPlayerBarListener
 * callbacks, and each one posts its widget update instead of changing views inside the callback.
 * The isTouch flag is shared by both drag paths: while it is set, position reports from the player
 * are ignored, so the user's drag is not overwritten. Nothing seeks until onVodPlayInit has run
 * and set bInitPlayer, which also sets the seek-bar maximum in milliseconds.
 */
package com.gensee.ui.holder.video.vod;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.core.VodPlayerImp;
import com.gensee.dezhou.R;
import com.gensee.media.PlaySpeed;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.view.popwindow.VodSpeedPopMore;
import com.gensee.utils.AnimationUtils;

public class VodVideoPlayBarHolder extends BaseHolder implements SeekBar.OnSeekBarChangeListener,
        VodPlayerImp.OnVodPlayerBarListener, VodSpeedPopMore.OnMoreItemClick {
    // 播放暂停按钮
    private ImageView ivPause;
    // 播放进度条
    private SeekBar mSeekBarPlayViedo;
    // 播放总时间
    private TextView tvPlayerAllTime;
    // 播放已过时间
    private TextView tvPlayerHaveTime;
    // 横竖屏切换按钮
    private ImageView ivFullScreen;
    // 播放速度选择
    private ImageView ivSpeedRateSelect;

    // 是否在拖动播放
    private boolean isTouch = false;
    // 是否在拖动进度条
    private boolean isSeekBarTouch = false;

    /**
     * Index 0, 1 or 2, standing for normal, 1.5x and 2x, matching the popup's item order in
     * onVodSpeedSelect.
     */
    private int nCurSelectSpeedRate = 0;// 当前选择的播放速度
    /**
     * Progress in milliseconds when a drag started; swipe offsets are added to it, and drag
     * direction is judged against it.
     */
    private int nBeginSeekTouchProgress = 0;// 拖动播放开始的进度

    // 是否初始化播放器
    private boolean bInitPlayer = false;

    // 视频总时长是否达到一个小时
    private boolean bThreeSelection = false;
    private OnVodVideoPlayBarListener mOnVodVideoPlayBarListener;
    private OnVodVideoPlayTouchListener mOnVodVideoPlayTouchListener;
    private VodSpeedPopMore mPopMore;
    private VodPlayerImp mVodPlayerImp;

    /**
     * value must be the VodPlayerImp, or the cast throws; the holder registers itself so the
     * player's state callbacks land here.
     */
    public VodVideoPlayBarHolder(View rootView, Object value) {
        super(rootView, value);
        mVodPlayerImp = (VodPlayerImp) value;
        mVodPlayerImp.setOnVodPlayerBarListener(this);
    }

    public void setOnVodVideoPlayBarListener(OnVodVideoPlayBarListener onVodVideoPlayBarListener) {
        mOnVodVideoPlayBarListener = onVodVideoPlayBarListener;
    }

    public void setOnVodVideoPlayTouchListener(OnVodVideoPlayTouchListener onVodVideoPlayTouchListener) {
        mOnVodVideoPlayTouchListener = onVodVideoPlayTouchListener;
    }

    private IVDClickListener listener;
    private ImageView ivFullScreenTmp;

    public void setVDListener(IVDClickListener l) {
        listener = l;
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        // Views are looked up in initComp, so any callback that touches them assumes it has
        // already run.
        ivPause = (ImageView) findViewById(R.id.pause_play_iv);
        ivPause.setOnClickListener(this);
        mSeekBarPlayViedo = (SeekBar) findViewById(R.id.player_seekbar_sk);
        mSeekBarPlayViedo.setOnSeekBarChangeListener(this);
        tvPlayerAllTime = (TextView) findViewById(R.id.player_all_time_tv);
        tvPlayerHaveTime = (TextView) findViewById(R.id.player_have_time_tv);
        ivFullScreen = (ImageView) findViewById(R.id.full_screen_play_iv);
        ivFullScreen.setOnClickListener(this);
        ivSpeedRateSelect = (ImageView) findViewById(R.id.speed_rate_iv);
        ivSpeedRateSelect.setOnClickListener(this);
        ivFullScreenTmp = (ImageView)findViewById(R.id.full_screen_tmp_iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pause_play_iv:// 播放暂停
                // Before the player has reported its duration, taps on pause are ignored.
                if (bInitPlayer) {
                    mVodPlayerImp.pause();
                }
                break;
            case R.id.speed_rate_iv:// 播放速度选择
                // bPlayBarClick is cleared while the bar slides away, so the popup cannot be
                // opened from a hiding bar.
                if (bInitPlayer && bPlayBarClick) {
                    speedRate();
                }
                break;
            case R.id.full_screen_play_iv:// 全屏退出全屏
                if (listener != null) {
                    listener.onSwitchToFull(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭播放速度选择界面
     */
    public void dismissSpeedPopMore() {
        if (mPopMore != null && mPopMore.isShowing()) {
            mPopMore.dismiss();
        }
    }

    /**
     * 播放速度选择
     */
    private void speedRate() {
        // A new popup is made on each open; the one shown is the one dismissSpeedPopMore can
        // close.
        mPopMore = new VodSpeedPopMore(getContext(), this);
        mPopMore.showWindow(rootView, ivSpeedRateSelect, nCurSelectSpeedRate);
        // Closing the popup lets the bar's buttons auto-hide again; while it is open,
        // onContinueShowBtns below keeps them shown.
        mPopMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnVodVideoPlayBarListener != null) {
                    mOnVodVideoPlayBarListener.onDelayDismissShowBtns();
                }
            }
        });
        if (mOnVodVideoPlayBarListener != null) {
            mOnVodVideoPlayBarListener.onContinueShowBtns();
        }
    }

    @Override
    public void onVodSpeedSelect(int speedRateSelect) {
        // Picking the current speed does nothing, so the player is not asked to set the same rate
        // again.
        if (speedRateSelect == nCurSelectSpeedRate) {
            return;
        }

        if (speedRateSelect == 0) {
            ivSpeedRateSelect.setBackgroundResource(R.drawable.play_bar_speed_rate_10);
            mVodPlayerImp.setSpeedRate(PlaySpeed.SPEED_NORMAL);
        } else if (speedRateSelect == 1) {
            ivSpeedRateSelect.setBackgroundResource(R.drawable.play_bar_speed_rate_15);
            mVodPlayerImp.setSpeedRate(PlaySpeed.SPEED_150);
        } else if (speedRateSelect == 2) {
            ivSpeedRateSelect.setBackgroundResource(R.drawable.play_bar_speed_rate_20);
            mVodPlayerImp.setSpeedRate(PlaySpeed.SPEED_200);
        }
        // The index is stored after the switch, so later opens of the popup mark this entry as
        // selected.
        nCurSelectSpeedRate = speedRateSelect;
    }

    /**
     * 拖动播放触摸时
     */
    public void onVodSeekTouchBegin() {
        // Marks a video swipe as a drag so position reports stop moving the bar while the finger
        // is down.
        nBeginSeekTouchProgress = mSeekBarPlayViedo.getProgress();
        isTouch = true;
    }

    /**
     * 视频触摸事件触摸结束时. As with the seek bar, a swipe before initialisation seeks nothing.
     */
    public void onVodSeekTouchEnd() {
        isTouch = false;
        if (bInitPlayer) {
            // Seeks to wherever onVodSeekTouchRate last moved the bar, in milliseconds.
            mVodPlayerImp.seekTo(mSeekBarPlayViedo.getProgress());
        }
    }

    /**
     * 拖动播放触摸时
     */
    public void onVodSeekTouchRate(double rate) {
        // The rate is the swipe distance as a fraction of the view width, scaled to the whole
        // duration and added to the start. For a 600000 ms video, starting at 120000 with rate
        // 0.25 gives 120000 + 150000 = 270000; SeekBar clamps results outside 0 to max.
        mSeekBarPlayViedo.setProgress(nBeginSeekTouchProgress + (int) (mSeekBarPlayViedo.getMax() * rate));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drag-driven changes refresh the time here; changes made by player reports update
        // the time in their own callbacks.
        if (isTouch) {
            onTime(progress);
            if (isSeekBarTouch && mOnVodVideoPlayTouchListener != null) {
                // Tells the listener whether the thumb is now past or behind the point where the
                // drag began.
                mOnVodVideoPlayTouchListener.onStartTrackingDirection(progress > nBeginSeekTouchProgress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The start progress is recorded so the direction hint in onProgressChanged has a
        // reference.
        nBeginSeekTouchProgress = seekBar.getProgress();
        isTouch = true;
        isSeekBarTouch = true;
        if (mOnVodVideoPlayBarListener != null) {
            mOnVodVideoPlayBarListener.onContinueShowBtns();
        }
        if (mOnVodVideoPlayTouchListener != null) {
            mOnVodVideoPlayTouchListener.onStartTrackingTouch();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTouch = false;
        isSeekBarTouch = false;
        // As with video swipes, a drag before initialisation only moves the bar and seeks nothing.
        if (bInitPlayer) {
            mVodPlayerImp.seekTo(seekBar.getProgress());
        }
        if (mOnVodVideoPlayBarListener != null) {
            mOnVodVideoPlayBarListener.onDelayDismissShowBtns();
        }
        if (mOnVodVideoPlayTouchListener != null) {
            mOnVodVideoPlayTouchListener.onStopTrackingTouch();
        }
    }

    @Override
    public void onVodPlayInit(final int duration) {
        post(new Runnable() {

            @Override
            public void run() {
                // duration is in milliseconds, so 3600 * 1000 is one hour; a 5400000 ms video gets
                // the three-part format.
                bThreeSelection = duration >= 3600 * 1000;
                ivPause.setSelected(false);
                int max = duration;
                mSeekBarPlayViedo.setMax(max);
                // The bar keeps milliseconds but getTime expects seconds: 5400000 becomes 5400,
                // shown as 01:30:00.
                max = max / 1000;
                tvPlayerAllTime.setText(getTime(max));
                ivPause.setSelected(false);
                // Set last, after the maximum is in place, because seeks and button actions check
                // this flag.
                bInitPlayer = true;
            }
        });

    }

    @Override
    public void onVodPlayStop() {
        post(new Runnable() {

            @Override
            public void run() {
                ivPause.setSelected(true);
                // On stop, the time and the bar both jump to the end.
                onTime(mSeekBarPlayViedo.getMax());
                mSeekBarPlayViedo.setProgress(mSeekBarPlayViedo.getMax());
            }
        });
    }

    @Override
    public void onVodPlayPause() {
        post(new Runnable() {

            @Override
            public void run() {
                ivPause.setSelected(true);
            }
        });
    }

    @Override
    public void onVodPlayResume() {
        post(new Runnable() {

            @Override
            public void run() {
                ivPause.setSelected(false);
            }
        });
    }

    @Override
    public void onVodPlayPosition(final int position) {
        post(new Runnable() {

            @Override
            public void run() {
                // Reports that arrive during a drag are dropped so the thumb stays under the
                // user's finger.
                if (!isTouch) {
                    // The shown position is handed back to the player as its previous position.
                    mVodPlayerImp.setPrePosition(position);
                    mSeekBarPlayViedo.setProgress(position);
                    onTime(position);
                    isTouch = false;
                }
            }
        });
    }

    @Override
    public void onVodPlayerSpeedRate(final PlaySpeed playSpeed) {
        post(new Runnable() {

            @Override
            public void run() {
                // Mirrors onVodSpeedSelect in reverse so the icon and index follow speed changes
                // the player reports; any other speed falls back to index 0 and the normal icon.
                int speedRateSelect = 0;
                ivSpeedRateSelect.setBackgroundResource(R.drawable.play_bar_speed_rate_10);
                if (playSpeed == PlaySpeed.SPEED_NORMAL) {
                    speedRateSelect = 0;
                    ivSpeedRateSelect.setBackgroundResource(R.drawable.play_bar_speed_rate_10);
                } else if (playSpeed == PlaySpeed.SPEED_150) {
                    speedRateSelect = 1;
                    ivSpeedRateSelect.setBackgroundResource(R.drawable.play_bar_speed_rate_15);
                } else if (playSpeed == PlaySpeed.SPEED_200) {
                    speedRateSelect = 2;
                    ivSpeedRateSelect.setBackgroundResource(R.drawable.play_bar_speed_rate_20);
                }
                nCurSelectSpeedRate = speedRateSelect;
            }
        });
    }

    @Override
    public void onVodPlayerSeek(final int position) {
        post(new Runnable() {

            @Override
            public void run() {
                mSeekBarPlayViedo.setProgress(position);
                onTime(position);
                // A completed seek ends the drag state, so position reports move the bar again.
                isTouch = false;
            }
        });

    }

    @Override
    public void onVodPlayerError(final int errCode) {
        post(new Runnable() {
            @Override
            public void run() {
                msgOnError(errCode);
            }
        });
    }

    /**
     * position is in milliseconds and is cut to whole seconds before formatting: 754900 becomes
     * 754, shown as 12:34 for a video under an hour.
     */
    private void onTime(int position) {
        position = position / 1000;
        tvPlayerHaveTime.setText(getTime(position));
        if (mOnVodVideoPlayTouchListener != null) {
            // Passes the same elapsed and total strings the bar shows, so another view can mirror
            // them during a drag.
            mOnVodVideoPlayTouchListener.onVodVideoPlayTime(tvPlayerHaveTime.getText().toString(), tvPlayerAllTime
                    .getText().toString());
        }
    }

    private String getTime(int time) {
        // time is in seconds. With hours, 5400 gives 01:30:00; hours are not wrapped, so %02d is
        // only a minimum width. Without hours, minutes come from time % 3600, so a value of an
        // hour or more would drop its hours.
        return bThreeSelection ? String.format("%02d", time / 3600) + ":"
                + String.format("%02d", (time % 3600) / 60) + ":" + String.format("%02d", (time % 3600) % 60)

                : String.format("%02d", (time % 3600) / 60) + ":" + String.format("%02d", (time % 3600) % 60);
    }

    private void msgOnError(int errorCode) {

        // Codes 1 to 4 show a short toast; 7 and 12 show a dialog whose button closes the player
        // screen; other codes are ignored. The dialog cases assume the context is a BaseActivity
        // and a VodActivity.
        switch (errorCode) {
            case 1:
                Toast.makeText(getContext(), R.string.vod_play_failure, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getContext(), R.string.vod_pause_failure, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getContext(), R.string.vod_resume_failure, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getContext(), R.string.vod_stop_failure, Toast.LENGTH_SHORT).show();
                break;
            case 7:
                ((BaseActivity) getContext()).showDialog("", getString(R.string.vod_play_init_failure),
                        getString(R.string.gs_i_known), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((VodActivity) getContext()).exit();
                            }
                        });
                break;
            case 12:
                ((BaseActivity) getContext()).showDialog("", getString(R.string.vod_err_lisence),
                        getString(R.string.gs_i_known), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((VodActivity) getContext()).exit();
                            }
                        });
                break;
            default:
                break;
        }
    }

    public void setIvFullScreenVisibility(boolean bVisible) {
        // Exactly one of the real full-screen button and the placeholder icon is shown at a time.
        ivFullScreen.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        ivFullScreenTmp.setVisibility(!bVisible ? View.VISIBLE : View.GONE);
    }

    public void setIvFullScreenSelected(boolean isSelect) {
        ivFullScreen.setSelected(isSelect);
    }

    private boolean bPlayBarClick = true;
    /**
     * Showing makes the root visible before it slides up. Hiding only runs the slide-down
     * animation and never sets a visibility here, and it blocks the speed button at once.
     */
    public void onVodPlayBarShow(boolean bVisible) {
        if (bVisible) {
            bPlayBarClick = true;
            rootView.setVisibility(View.VISIBLE);
            AnimationUtils.fromBottomToUp(rootView);
        } else {
            bPlayBarClick = false;
            AnimationUtils.fromUpToBottom(rootView);

        }
    }

    public void onResume() {
    }

    /**
     * Lets the owner keep the buttons shown while the user interacts, then start their delayed
     * hiding.
     */
    public interface OnVodVideoPlayBarListener {
        void onContinueShowBtns();

        void onDelayDismissShowBtns();
    }

    /**
     * Lets the video touch overlay mirror seek-bar drags: the time text, whether the popup is
     * shown, and the drag direction.
     */
    public interface OnVodVideoPlayTouchListener {

        /**
         * time is the elapsed text and allTime the total, as onTime passes them.
         */
        void onVodVideoPlayTime(String time, String allTime);

        void onStartTrackingTouch();

        void onStopTrackingTouch();

        void onStartTrackingDirection(boolean bRight);
    }

}
