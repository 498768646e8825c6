/*
 * Drives the live-room title bar that floats above the video and document holders. It reads uimode
 * flags to decide which of the two is on top, and routes float-button, full-screen and
 * content-switch events between them. The quality and more popups open only while the title bar is
 * not hiding. It also runs the hand-raise countdown, shows auto-closing tips, and reacts on the UI
 * thread to microphone open, close and invite events from PlayerLive. setVideoHolder and
 * setDocHolder must both be called before popups, hand events or layout switching, since those
 * paths use both holders without checks.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.doc.AbstractLiveDocHolder;
import com.gensee.ui.holder.idc.IdcBaseHolder;
import com.gensee.ui.holder.video.AbstractLiveVideoHolder;
import com.gensee.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.ui.view.PopMore;
import com.gensee.ui.view.PopQuality;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;

public class LiveTopFloatHolder extends AbstractViewTopFloatHolder
        implements PopMore.OnMoreItemClick, IVDClickListener, PlayerLive.OnRoomHandupListener, PopQuality.OnQualityClick {
    protected static final String TAG = "LiveTopFloatHolder";
    public static final int TITLE_MAX_OR = 12;
    public static final int TITLE_MAX_LAND = 25;
    private View linMicBar;
    private ImageView imgMic;
    private IVideoDocSwitcher switcher;
    private MyRunnable micVlolumeRun;
    private Runnable micTimeRunnable;
    private PopMore popMore;

    private RelativeLayout rlVideoHave;
    private TextView tvVideoHave;
    private ImageView ivVideoHaveClose;
    private View lin_title_text;

    private AbstractLiveVideoHolder mVideoHolder;

    private AbstractLiveDocHolder mdDocHolder;

    private IdcBaseHolder mIdcHolder;

    private Runnable handUpdateRunnable;

    /**
     * Seconds left in the hand-raise countdown; zero means no hand is raised, and after a switch
     * it decides whether the shown holder displays the hand counter.
     */
    private int handCount = 0;

    /**
     * Current quality choice, passed to each new PopQuality and replaced by onQuality.
     */
    private boolean isHD = true;
    private ImageView imgDanmaku;

    private boolean isHaveNewHongbao;
    /**
     * True while the title bar is hidden or being hidden by onFloatBtnShow; both popups refuse to
     * open then.
     */
    private boolean bTitleBarExit = false;

    private PopQuality popQuality;

    private View imgQuality;

    public LiveTopFloatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public void setVideoHolder(AbstractLiveVideoHolder holder) {
        this.mVideoHolder = holder;
        // Registers this holder as the video side's listener, so its float-button, full-screen and
        // switch events come here.
        mVideoHolder.setVDListener(this);
    }

    public void setDocHolder(AbstractLiveDocHolder holder) {
        this.mdDocHolder = holder;
        mdDocHolder.setVDLisener(this);
    }

    public void setIdcHolder(IdcBaseHolder idcHolder) {
        // A different previous IDC holder is hidden before it is replaced; passing the same holder
        // keeps it shown.
        if (mIdcHolder != null && !mIdcHolder.equals(idcHolder)) {
            mIdcHolder.show(false);
        }
        this.mIdcHolder = idcHolder;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids are resolved at run time through ResManager; imgBack has already been handled by
        // super.onClick.
        if (v.getId() == ResManager.getId("video_have_close_iv")) {
            rlVideoHave.setVisibility(View.GONE);
            // Cancels the pending auto-hide so it cannot fire after the user closed the tip.
            removeCallbacks(videoHaveRunnable);
        } else if (v.getId() == ResManager.getId("imgDanmaku")) {
            imgDanmaku.setSelected(!imgDanmaku.isSelected());
            ((LiveActivity) getContext()).showDanmaku(imgDanmaku.isSelected());
        } else if (v.getId() == ResManager.getId("imgMore")) {
            showMoreWindow(v);
        } else if (v.getId() == ResManager.getId("gs_imgMic")) {
            PlayerLive.getIns().acceptOpenMic(false);
        } else if (v.getId() == ResManager.getId("imgQuality")) {
            showQualityWindow(v);
        }
    }

    public void showQualityWindow(View v) {
        // 标题栏隐藏时不展示
        if (!bTitleBarExit) {
            // A new popup is built on each click, so it reflects the current isHD.
            popQuality = new PopQuality(getContext(), this, isHD);
            popQuality.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mVideoHolder.delayDismissFloatBtns();
                    // and of the document's, whose timer continueShowBtn cancelled when it is on top
                    mdDocHolder.delayDismissFloatBtns();
                }
            });
            if (!popQuality.isShowing()) {
                popQuality.showWindow(v);
                // Keeps the float buttons of whichever holder is on top visible while the popup is
                // open; the dismiss listener restarts their hide delay.
                if (isTop(1)) {
                    mVideoHolder.continueShowBtn();
                } else {
                    mdDocHolder.continueShowBtn();
                }
            }
        }

    }

    public void showMoreWindow(View v) {
        // 标题栏隐藏时不展示
        if (!bTitleBarExit) {
            // Only a click on imgMore itself pins the float buttons, while the popup is anchored
            // to imgMore whatever view was passed.
            boolean isMoreBtn = false;
            if (v.getId() == ResManager.getId("imgMore")) {
                isMoreBtn = true;
            }
            popMore = new PopMore(getContext(), LiveTopFloatHolder.this);
            popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mVideoHolder.delayDismissFloatBtns();
                    mdDocHolder.delayDismissFloatBtns();
                }
            });
            if (!popMore.isShowing()) {
                popMore.showWindow(imgMore, true);

                if (isMoreBtn) {
                    if (isTop(1)) {
                        mVideoHolder.continueShowBtn();
                    } else {
                        mdDocHolder.continueShowBtn();
                    }
                }
            }
        }
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        // value must implement IVideoDocSwitcher or this cast throws ClassCastException.
        switcher = (IVideoDocSwitcher) value;
        titleBar = findViewById(ResManager.getId("titleLayout"));
        imgBack = (ImageView) titleBar.findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) titleBar.findViewById(ResManager.getId("imgMore"));
        txtTitle = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_title"));
        lin_title_text = findViewById(R.id.lin_title_text);
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        rlVideoHave = (RelativeLayout) findViewById(ResManager.getId("video_have_rl"));
        tvVideoHave = (TextView) findViewById(ResManager.getId("video_have_tv"));
        ivVideoHaveClose = (ImageView) findViewById(ResManager.getId("video_have_close_iv"));
        ivVideoHaveClose.setOnClickListener(LiveTopFloatHolder.this);

        imgDanmaku = (ImageView) findViewById(ResManager.getId("imgDanmaku"));
        // onClick toggles the danmaku only through this listener.
        imgDanmaku.setOnClickListener(this);

        imgQuality = findViewById(ResManager.getId("imgQuality"));
        imgQuality.setOnClickListener(LiveTopFloatHolder.this);

        // Room hand-up changes from PlayerLive arrive through onRoomHandup.
        PlayerLive.getIns().setOnRoomHandupListener(this);
        linMicBar = findViewById(ResManager.getId("gs_linMicBar"));
        imgMic = (ImageView) linMicBar.findViewById(ResManager.getId("gs_imgMic"));
        imgMic.setOnClickListener(this);
    }

    public void updateTitle(String title, int maxSize) {
        txtTitle.setText(title);
    }
    private void showHand() {
        mVideoHolder.setImageHandVisible(true);
        mdDocHolder.setImageHandVisible(true);
    }

    @Override
    public void showFullScreen(boolean isFull) {
        if (isFull) {
            // Switches the root between full-screen and top layout params, then resets both stored
            // PIP margins to -1 before the super call updates the back icon.
            rootView.setLayoutParams(getFullParam());
        } else {
            rootView.setLayoutParams(getTopLayoutParam());
        }
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", -1);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", -1);
        super.showFullScreen(isFull);
    }

    public void receiveState(int state) {
        // States outside 0 to 3 keep the not-started drawable.
        String drawalbeName = "eschool_class_unstart";
        if (state == 0) {// 未开始
            drawalbeName = "eschool_class_unstart";
        } else if (state == 1) {
            // Both in-progress (1) and paused (2) reveal the hand icon on the video and document
            // holders.
            showHand();
            drawalbeName = "eschool_class_ing";
        } else if (state == 2) {
            drawalbeName = "eschool_class_pause";
            showHand();
        } else if (state == 3) {
            drawalbeName = "eschool_class_end";
        }
        Drawable d = ResManager.getDrawable(drawalbeName);
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is applied
        // first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        txtTitle.setCompoundDrawables(null, null, d, null);
        // The video holder must be a ReceiverLiveVideoHolder for the status-update cast below.
        if (mVideoHolder != null) {
            ((ReceiverLiveVideoHolder) mVideoHolder).updateStatus(state);
        }
    }
    public void dismissPopMore() {
        if (popMore != null && popMore.isShowing()) {
            popMore.dismiss();
            // Cleared so the next open builds a new popup; the quality popup is handled the same
            // way.
            popMore = null;
        }
        if (popQuality != null && popQuality.isShowing()) {
            popQuality.dismiss();
            popQuality = null;
        }

    }

    public void showAutoCloseTip(final String msg, final boolean needAutoClose) {
        // Posted so callers off the UI thread can use it.
        post(new Runnable() {
            public void run() {
                // Removing the previous hide first stops an older timer from hiding the new tip
                // early; with auto close, the tip hides 5000 ms later.
                removeCallbacks(videoHaveRunnable);
                tvVideoHave.setText(msg);
                rlVideoHave.setVisibility(View.VISIBLE);
                if (needAutoClose) {
                    postDelayed(videoHaveRunnable, 5000);
                }
                // The close icon shows only for auto-closing tips; otherwise it is INVISIBLE and
                // keeps its space.
                ivVideoHaveClose.setVisibility(needAutoClose ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private Runnable videoHaveRunnable = new Runnable() {
        public void run() {
            rlVideoHave.setVisibility(View.GONE);
        }
    };

    @Override
    public void onRoomHandup(boolean onHandup) {
        onHandup(onHandup);
    }

    private void onHandup(boolean isHandup) {
        if (isHandup) {
            // A positive stored HAND_STATUS resumes the countdown from that value and is then
            // reset to -1 so it is used only once; zero or less starts a fresh 60.
            handCount = PreferUtil.getIns().getInt("HAND_STATUS");
            if (handCount <= 0) {
                handCount = 60;
            } else {
                PreferUtil.getIns().putInt("HAND_STATUS", -1);
            }
            // Removing first keeps a single countdown chain before the immediate first tick.
            removeCallbacks(handUpdateRunnable);
            updateHandTime(0);
        } else {
            removeCallbacks(handUpdateRunnable);
            // Lowering the hand stops the chain and clears the counter on both holders.
            handCount = 0;
            mVideoHolder.updateHand("", false);
            mdDocHolder.updateHand("", false);

        }
    }

    private void updateHandTime(long delay) {
        // One runnable is created lazily and reused, so removeCallbacks(handUpdateRunnable) can
        // cancel any pending tick.
        if (handUpdateRunnable == null) {
            handUpdateRunnable = new Runnable() {
                public void run() {
                    GenseeLog.d(TAG, "updateHandTime " + handCount);
                    if (isTop(1)) {
                        // Only the holder on top shows the counter.
                        mVideoHolder.updateHand(String.valueOf(handCount), true);
                    } else {
                        mdDocHolder.updateHand(String.valueOf(handCount), true);
                    }

                    // Starting from 60, it shows 60 down to 1 at one-second steps, then 0, then
                    // lowers the hand through PlayerLive: 61 updates over about 60 seconds.
                    if (handCount > 0) {
                        handCount--;
                        LiveTopFloatHolder.this.postDelayed(this, 1000);
                    } else {
                        PlayerLive.getIns().roomHandlUp(false);
                    }
                }
            };
        }
        LiveTopFloatHolder.this.postDelayed(handUpdateRunnable, delay);
    }

    /**
     * Callback type expected as the constructor's value argument, which initComp casts to it.
     */
    public interface IVideoDocSwitcher {
        /**
         * 视频置于上方
         *
         * @param isVideoToTop
         */
        void onVideoTop(boolean isVideoToTop);
    }

    @Override
    public void layoutRestore() {
        if (mdDocHolder != null) {
            // The document holder's own layout params serve as the bottom slot for whichever side
            // is not on top.
            RelativeLayout.LayoutParams bottomParam = mdDocHolder.getLayoutParam();

            // uimode: 1 全屏，2 全屏显示视频，4 小屏
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
                // 恢复视频和文档的顶部浮动按钮布局
                mVideoHolder.showFullScreen();
                // In full screen both holders use full-screen layout and float-button mode 3, and
                // the SHOW_VIDEO bit decides which one is visible.
                mVideoHolder.showVideoFloatBtn(3);
                mdDocHolder.showDocFloatBtn(3);
                mdDocHolder.showFullScreen();
                // 恢复显示/隐藏
                if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
                    mVideoHolder.show(true);
                    mdDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                    mdDocHolder.show(true);
                }
            } else if ((uimode
                    & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
                // With video on top, video gets the top params and float-button mode 1 while the
                // document below gets mode 2; the else branch swaps these roles and also shows the
                // document.
                mVideoHolder.layout(getTopLayoutParam());
                mVideoHolder.showVideoFloatBtn(1);


                mdDocHolder.layout(bottomParam);
                mdDocHolder.showDocFloatBtn(2);


            } else {
                mVideoHolder.layout(bottomParam);
                mVideoHolder.showVideoFloatBtn(2);
                mdDocHolder.show(true);
                mdDocHolder.showDocFloatBtn(1);
                mdDocHolder.layout(getTopLayoutParam());
            }
        }
    }

    @Override
    public void onItemSendErrorMsg() {
        showDiagnoseDialog(true);
    }

    /**
     * 当前type的视频或文档是否在上方
     *
     * @return true 在上， false 不在上
     */
    @Override
    public boolean isTop(int type) {
        // Type 1 is the side handled by mVideoHolder and type 2 the side handled by mdDocHolder;
        // any other type returns false.
        boolean isTopType = false;
        int uimode = getUIMode();
        if (type == 2) {
            // In full screen the SHOW_VIDEO bit picks the top side, otherwise TOP_VIDEO does; for
            // example a normal-screen mode with TOP_VIDEO set makes isTop(1) true and isTop(2)
            // false.
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
                if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
                    isTopType = false;
                } else {
                    isTopType = true;
                }
            } else if ((uimode
                    & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
                isTopType = false;
            } else {
                isTopType = true;
            }
        } else if (type == 1) {
            if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
                if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
                    isTopType = true;
                } else {
                    isTopType = false;
                }
            } else if ((uimode
                    & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
                isTopType = true;
            } else {
                isTopType = false;
            }
        }

        return isTopType;

    }

    /**
     * 上一步返回。 1、 先判断终端是否弹出，弹出关闭 2、否则执行全屏到小屏
     */
    public boolean onBackNorScreen() {
        GenseeLog.i(TAG, "onBackNorScreen");
        // A showing diagnose dialog consumes the back press first.
        if (showDiagnoseDialog(false)) {
            return true;
        }
        Activity act = (Activity) getContext();
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            // Clears only the full-screen bit, keeping the SHOW_VIDEO and TOP_VIDEO bits for the
            // normal layout.
            uimode &= ~UI_FULLSCREEN;
            int orient = act.getRequestedOrientation();
            // When the activity is already in portrait, it is told directly to lay out normal
            // screen; otherwise only portrait is requested here.
            if (orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((LiveActivity) getContext()).showNorScreen(uimode);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Restarts the float-button hide timer on both holders after leaving full screen.
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();
            imgMore.setVisibility(View.VISIBLE);
            return true;
        }
        // False tells the caller the press was not consumed.
        return false;
    }

    @Override
    public void onQuality(boolean isHD) {
        this.isHD = isHD;
        // The quality icon is selected when standard quality is chosen.
        imgQuality.setSelected(!isHD);
        PlayerLive.getIns().switchQuality(isHD);

    }

    @Override
    public void onSelectIdc() {
        if (mIdcHolder != null) {
            mIdcHolder.selectIdc();
        }
    }

    /**
     * 浮动按钮显/隐 1、显示：判断当前type的视频或文档是否置顶，
     * 如果置顶，显示标题栏； 2、隐藏：判断当前type的视频或文档是否置顶，如果置顶，逐渐隐藏
     *
     * @param type      视频或文档
     * @param isVisible View.VISIBLE- 显示， 其他- 隐藏
     */
    @Override
    public void onFloatBtnShow(int type, int isVisible) {
        // Only the holder currently on top controls the title bar.
        if (isTop(type)) {
            if (isVisible == View.VISIBLE) {
                bTitleBarExit = false;
                onTitleBarShow();
            } else {
                // If the bar is already gone, there is nothing to animate and bTitleBarExit keeps
                // its value.
                if (titleBar.getVisibility() == View.GONE) {
                    return;
                }
                bTitleBarExit = true;
                AnimationUtils.enterBottom2Up(titleBar);
            }
        }
    }

    private void onTitleBarShow() {
        // Returns early so a visible bar does not replay the enter animation.
        if (titleBar.getVisibility() == View.VISIBLE) {
            return;
        }
        titleBar.setVisibility(View.VISIBLE);
        AnimationUtils.enterUp2Bottom(titleBar);
    }

    /**
     * 切换屏幕显示内容 1、根据是否显示视频，隐藏视频，并更新手按钮状态；否则显示文档，并更新文档手按钮状态
     */

    @Override
    public void onFullContentSwitch(int type) {
        int uimode = getUIMode();
        // Flips the SHOW_VIDEO bit, hides the current side and shows the other with the same hand
        // counter, then restarts that side's float-button timer.
        if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, false);
            mVideoHolder.show(false);
            mdDocHolder.updateHand(handCount + "", handCount != 0);
            mdDocHolder.showFullScreen();
            mdDocHolder.show(true);
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();
        } else {
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, true);
            mdDocHolder.show(false);
            mVideoHolder.updateHand(handCount + "", handCount != 0);
            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
        }
    }

    @Override
    public void onSwitchToFull(int type) {
        GenseeLog.i(TAG, "onSwitchToFull type:" + type + ",uimode:" + uimode);
        // From full screen the same call leaves it, so the button acts as a toggle.
        if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
            onBackNorScreen();
        } else {
            // SHOW_VIDEO is set for type 1 and cleared otherwise before entering full screen, and
            // the hand counter is carried to the side that will be shown.
            updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, type == 1);
            if (type == 1) {
                mVideoHolder.updateHand(handCount + "", handCount != 0);
            } else {
                mdDocHolder.updateHand(handCount + "", handCount != 0);
            }

            Activity act = (Activity) getContext();
            // In portrait the activity is asked for full screen and then normal screen with the
            // new mode; in any other orientation only landscape is requested.
            if (mCurrentOrient == OREITATION_PORTRAIT) {//竖屏
                ((LiveActivity) getContext()).showFullScreen(getUIMode());
                ((LiveActivity) getContext()).showNorScreen(getUIMode());
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }
    }

    public void onAudioMicOpen() {
        // Posted to the UI thread; opening also notifies the video holder and shows the mic bar,
        // while closing hides the bar.
        post(new Runnable() {
            public void run() {
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_opened")), true,
                        ResManager.getDrawableId("gs_warming_bg"), 0);
                mVideoHolder.onMicOpen();
                linMicBar.setVisibility(View.VISIBLE);

            }
        });
    }

    public void onAudioMicClose() {
        post(new Runnable() {
            public void run() {
                linMicBar.setVisibility(View.GONE);
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_closed")), true,
                        ResManager.getDrawableId("gs_warming_bg"), 0);
            }
        });
    }

    public void onAudioMicInvite(final boolean bOpen) {
        post(new Runnable() {
            public void run() {
                // Each dialog button passes its choice to micControl before the invite is cleared;
                // when bOpen is false the custom dialog is cancelled instead.
                if (bOpen) {
                    ((BaseActivity) getContext()).showDialog("", getString(ResManager.getStringId("gs_reminder_open_mic_normal")),
                            getString(ResManager.getStringId("gs_accept_mic_refuse")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(false);
                                    PlayerLive.getIns().restoreVideoCameraInvite();// 清除视频服务器音视频邀请信息
                                }
                            }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(true);
                                    PlayerLive.getIns().restoreVideoCameraInvite();// 清除视频服务器音视频邀请信息
                                }
                            }, null);
                }else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreVideoCameraInvite();// 清除视频服务器音视频邀请信息
                }
            }
        });
    }




    /**
     * Base for runnables that carry one int value; micVlolumeRun is declared with this type.
     */
    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }
}
