/*
 * Shows the viewer's own camera preview as a floating, draggable window inside a parent
 * RelativeLayout. The layout helpers size the preview, its background and rlTmpTop for the
 * requested orientation. initDefaultPosition and processPIP then choose a start offset, and
 * setPosition writes windowLeft and windowTop into the root view's margins. onTouch drags the
 * window and detects a tap on the close icon by hand. It passes other touches that begin outside
 * the border to a GestureDetector, which toggles the border; the border hides itself three seconds
 * after being shown. removeView and restoreView detach and reattach the root view, and bRemoveFlag
 * makes setOrientation and onVideoOpen skip layout while it is detached.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.topfloat.TopFloatHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.beauty.GSLocalVideoView;

import java.util.Calendar;

/**
 * 收到观看预览邀请时展示本地视频的
 */
public class ReceiverLocalVideoHolder extends BaseHolder implements ILocalVideoView.OnCameraPermissionListener, OnTouchListener {
    private ImageView ivBg;
    private ImageView ivClose;
    private static final String TAG = "ReceiverLocalVideoHolder";
    /**
     * Each of these two is built on its first use and then reused, so the preview size is fixed by
     * the display metrics read at that first call.
     */
    private RelativeLayout.LayoutParams portraitLayoutParams;
    private RelativeLayout.LayoutParams landScapeLayoutParams;
    /**
     * Left and top margins of rootView inside parentRootView, in either orientation. -1 is only
     * the value before the first initDefaultPosition.
     */
    private int windowLeft = -1;
    private int windowTop = -1;
    private RelativeLayout rlBorder;
    /**
     * Hides the border and background; showBorder(true) schedules it three seconds ahead and
     * showBorder(false) cancels it.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            showBorder(false);
        }
    };
    /**
     * Raw screen coordinates of the previous touch event; each ACTION_MOVE drags by the change
     * from here, not from the down point.
     */
    private int lastLeft = 0;
    private int lastTop = 0;
    /**
     * True from removeView until restoreView; while set, setOrientation only updates the capture
     * orientation and onVideoOpen does nothing.
     */
    private boolean bRemoveFlag = false;
    private RelativeLayout rlTmpTop;
    private RelativeLayout parentRootView;
    private GSLocalVideoView localTextureVideoView;
    /**
     * An up counts as a tap only if it comes within 300 ms of the down and within 10 px of it on
     * each axis.
     */
    private static int SINGLE_CLICK_TIME_INTERVER = 300;// 设置一个判断点击操作的间隔
    private static int SINGLE_CLICK_DISTANCE = 10;// 判断点击操作允许的最大移动距离
    private GestureDetector detector;
    /**
     * Down position and time. The down position is also read after the switch in onTouch to decide
     * whether the whole gesture goes to the detector.
     */
    private int nDownx;
    private int nDowny;
    private long nDownTimeStamp;
    private GSListener gsListener;

    /**
     * The second argument must be the RelativeLayout that holds rootView; any other type fails
     * this cast.
     */
    public ReceiverLocalVideoHolder(View rootView, Object object) {
        super(rootView, object);
        parentRootView = (RelativeLayout) object;
    }

    private void delayDismissRunnable() {
        postDelayed(dismissRunnable, 3 * 1000);
    }

    private void showBorder(boolean bVisible) {
        ivBg.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        rlBorder.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        if (bVisible) {
            int[] borderPosition = new int[2];
            rlBorder.getLocationOnScreen(borderPosition);
            int[] parentPostion = new int[2];
            parentRootView.getLocationOnScreen(parentPostion);
            // If the border's bottom on screen lies below the parent's bottom, the window is
            // pulled up to sit flush with the parent's bottom edge. For example, a parent height
            // of 1000 with rlTmpTop 200 and rlBorder 150 gives windowTop 650.
            if (borderPosition[1] + rlBorder.getMeasuredHeight() > parentPostion[1] + parentRootView.getHeight()) {// 边框超出父布局底部
                windowTop = parentRootView.getHeight() - rlTmpTop.getMeasuredHeight() - rlBorder.getMeasuredHeight();
                setPosition();
            }
            delayDismissRunnable();
        } else {
            // Hiding cancels any pending dismiss so it cannot fire on a border that is already
            // hidden.
            removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void onCameraPermission() {
        // Runs the check later through post. The context must be a BaseActivity, which shows the
        // missing-camera-permission message when CAMERA is not granted.
        post(new Runnable() {

            @Override
            public void run() {
                if (!GenseeUtils.checkPackagePermission(getContext(),"android.permission.CAMERA")) {
                    ((BaseActivity) getContext()).showCancelErrMsg(getString(ResManager.getStringId("package_no_camera_perssmion")), getString(ResManager.getStringId("gs_i_known")));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Also reached from onTouch when a tap lands on ivClose. Closing declines the camera
        // through acceptOpenCamera(false) and hides rootView with GONE while leaving it in the
        // parent.
        final int id = v.getId();
        if (id == ResManager.getId("receiverLocalVideoCloseIv")) {
            PlayerLive.getIns().acceptOpenCamera(false);
            rootView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData(Object object) {

    }

    @Override
    protected void initComp(Object object) {
        localTextureVideoView = (GSLocalVideoView) findViewById(ResManager.getId("receiverlocalvideoview"));
        localTextureVideoView.setOnCameraPermissionListener(this);
        ivBg = (ImageView) findViewById(ResManager.getId("receiverlocalvideoviewIv"));
        ivClose = (ImageView) findViewById(ResManager.getId("receiverLocalVideoCloseIv"));

        rlTmpTop = (RelativeLayout) findViewById(ResManager.getId("tmpTop"));

        // Must run after ivBg and rlTmpTop are found, because the layout helpers resize both of
        // them.
        setOrientation(Configuration.ORIENTATION_PORTRAIT);

        // The detector and its listener are created only once, even if initComp runs again.
        if (detector == null) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }
        rlBorder = (RelativeLayout) findViewById(ResManager.getId("border_rl"));
        rootView.setOnTouchListener(this);
    }

    public void setLocalTextureVideoView() {
        PlayerLive.getIns().setLocalTextureVideoView(localTextureVideoView);
    }

    public void setOrientation(int orientation) {
        GenseeLog.i(TAG, "setOrientation orientation:" + orientation);
        GenseeLog.i(TAG, "setOrientation isVideoCameraOpen:" + PlayerLive.getIns().isVideoCameraOpen());
        GenseeLog.i(TAG, "setOrientation bRemoveFlag:" + bRemoveFlag);
        // The capture orientation is applied even when the layout steps below are skipped.
        localTextureVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));
        if (!PlayerLive.getIns().isVideoCameraOpen() || bRemoveFlag) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPotraitLayoutParams();
        } else {
            setLandScapeParams();
        }
        initDefaultPosition();
    }

    /**
     * Sizes from the longer screen side. On 1080x1920, max is 1920 and width is 576; needHeight
     * (3:4) is 768 and the 16:9 band is 324, so margin is 222. The view is 768 tall with top and
     * bottom margins of -222, centred so that it overflows evenly beyond the 324 px band.
     */
    private void setPotraitLayoutParams() {
        if (portraitLayoutParams == null) {
            portraitLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            int max = getContext().getResources().getDisplayMetrics().widthPixels > getContext().getResources().getDisplayMetrics().heightPixels ? getContext().getResources().getDisplayMetrics().widthPixels
                    : getContext().getResources().getDisplayMetrics().heightPixels;
            portraitLayoutParams.width = max * 3 / 10;
            int needHeight = portraitLayoutParams.width * 4 / 3;
            int nHeigth = portraitLayoutParams.width * 9 / 16;
            int margin = (needHeight - nHeigth) / 2;
            portraitLayoutParams.height = needHeight;
            portraitLayoutParams.topMargin = -margin;
            portraitLayoutParams.bottomMargin = -margin;
            portraitLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        }
        localTextureVideoView.setLayoutParams(portraitLayoutParams);


        int nHeigth = portraitLayoutParams.width * 9 / 16;
        // The background and rlTmpTop cover the 16:9 band plus the receiver_localvideo_bianjie
        // dimension on each axis, not the taller 3:4 view.
        int otherSize = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("receiver_localvideo_bianjie"));
        RelativeLayout.LayoutParams ivBgParams = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        ivBgParams.width = portraitLayoutParams.width + otherSize;
        ivBgParams.height = nHeigth + otherSize;
        ivBg.setLayoutParams(ivBgParams);

        // rlTmpTop gets new LayoutParams with no rules. Its height, equal to the background's, is
        // what processPIP and showBorder later subtract.
        rlTmpTop.setLayoutParams(new RelativeLayout.LayoutParams(ivBgParams.width, ivBgParams.height));
    }

    /**
     * Same steps as the portrait helper, but with a 4:3 view. On 1080x1920, width 576 gives
     * needHeight 432 and a band of 324, so margin is 54 and the top and bottom margins are -54.
     */
    private void setLandScapeParams() {
        if (landScapeLayoutParams == null) {
            landScapeLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            int max = getContext().getResources().getDisplayMetrics().widthPixels > getContext().getResources().getDisplayMetrics().heightPixels ? getContext().getResources().getDisplayMetrics().widthPixels
                    : getContext().getResources().getDisplayMetrics().heightPixels;
            landScapeLayoutParams.width = max * 3 / 10;
            GenseeLog.i(TAG, "setLandScapeParams width:" + getContext().getResources().getDisplayMetrics().widthPixels);
            GenseeLog.i(TAG, "setLandScapeParams height:" + getContext().getResources().getDisplayMetrics().heightPixels);
            int needHeight = landScapeLayoutParams.width * 3 / 4;
            int nHeigth = landScapeLayoutParams.width * 9 / 16;
            int margin = (needHeight - nHeigth) / 2;
            landScapeLayoutParams.height = needHeight;
            landScapeLayoutParams.topMargin = -margin;
            landScapeLayoutParams.bottomMargin = -margin;
            landScapeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        localTextureVideoView.setLayoutParams(landScapeLayoutParams);

        int nHeigth = landScapeLayoutParams.width * 9 / 16;
        int otherSize = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("receiver_localvideo_bianjie"));
        RelativeLayout.LayoutParams ivBgParams = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        ivBgParams.width = landScapeLayoutParams.width + otherSize;
        ivBgParams.height = nHeigth + otherSize;
        ivBg.setLayoutParams(ivBgParams);

        rlTmpTop.setLayoutParams(new RelativeLayout.LayoutParams(ivBgParams.width, ivBgParams.height));
    }

    /**
     * In portrait, left is 0 and the top comes from LiveActivity, so the context must be a
     * LiveActivity. processPIP overrides that top only when the UI mode has the UI_FULLSCREEN bit.
     * In every other requested orientation, left and top start at 0 and processPIP always sets the
     * top.
     */
    public void initDefaultPosition() {
        Activity act = (Activity) getContext();
        if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int uimode = ((LiveActivity)getContext()).getUIMode();
            windowLeft = 0;
            windowTop = ((LiveActivity) getContext()).getReceiveLocalVideoTop();
            if ((uimode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {
                processPIP();
            }
        } else {
            windowLeft = 0;
            windowTop = 0;
            processPIP();
        }
        setPosition();
    }

    /**
     * Sets windowTop so the window sits above the PIP area. Width and height are swapped to
     * match the requested orientation. Example: a 1080x1920 screen in portrait gives max 1920,
     * nViewWidth 576, nViewHeight 324.
     */
    private void processPIP() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int nScreenWidth = 0;
        if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
            nScreenWidth = mDisplayMetrics.widthPixels;
        } else {
            nScreenWidth = mDisplayMetrics.heightPixels;
        }
        int nScreenHeight = 0;
        if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
            nScreenHeight = mDisplayMetrics.heightPixels;
        } else {
            nScreenHeight = mDisplayMetrics.widthPixels;
        }
        Activity act = (Activity) getContext();
        // In portrait, the longer side becomes the height and the shorter side the width, the
        // reverse of the default above.
        if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
                nScreenHeight = mDisplayMetrics.widthPixels;
            } else {
                nScreenHeight = mDisplayMetrics.heightPixels;
            }

            if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
                nScreenWidth = mDisplayMetrics.heightPixels;
            } else {
                nScreenWidth = mDisplayMetrics.widthPixels;
            }
        }

        int max = nScreenWidth > nScreenHeight ? nScreenWidth : nScreenHeight;
        int nViewWidth = (int) (max * 0.3);
        int nViewHeight = nViewWidth * 9 / 16;
        int bottom = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin"));
        int centerbottom = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_center_margin"));
        int localVideoBottom = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("local_video_bottom_height"));
        // Stacks the PIP's bottom and centre margins, its 16:9 height, the local video bottom
        // height and rlTmpTop's height up from the screen bottom. rlTmpTop must already be sized
        // by a layout helper. For example, 1920 tall with a PIP of 324, zero margins and a 400 px
        // rlTmpTop gives 1196.
        windowTop = nScreenHeight - bottom - centerbottom - nViewHeight - localVideoBottom - rlTmpTop.getLayoutParams().height;
    }

    public void onVideoOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                // Does nothing while the view is detached; restoreView redoes the sizing itself.
                if(bRemoveFlag){
                    return;
                }
                Activity act = (Activity)getContext();
                if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setPotraitLayoutParams();
                else
                    setLandScapeParams();
                initDefaultPosition();
                // showBorder(true) also schedules the dismiss, so the border disappears after
                // about three seconds unless it is tapped.
                showBorder(true);
                show(true);
                delayDismissRunnable();
            }
        });

    }

    @Override
    public void show(boolean isShow) {
        if (!isShow) {
            // 不移除视图，缩为1像素以隐藏
            if(rootView.getParent() != null){
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                lp.width = 1;
                lp.height = 1;
                rootView.setLayoutParams(lp);
            }
        } else {
            super.show(isShow);
        }

    }

    private void setPosition() {
        // Setting both sizes back to WRAP_CONTENT also undoes a 1x1 shrink from show(false)
        // whenever the window is positioned.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        lp.leftMargin = windowLeft;
        lp.topMargin = windowTop;
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = 0, y = 0;
        int moveX = 0, moveY = 0;
        // Masking drops the pointer-index bits, so multi-touch actions reach default and are
        // ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                nDownx = lastLeft;
                nDowny = lastTop;
                nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            // A cancel is treated like an up, so a cancelled gesture that meets the tap thresholds
            // can still trigger close.
            case MotionEvent.ACTION_UP: {
                int nUpx = (int) event.getRawX();
                int nUpy = (int) event.getRawY();
                long nUpTimeStamp = Calendar.getInstance().getTimeInMillis();
                // For example, a down at (100,200) with an up at (105,203) after 250 ms is a tap;
                // the same movement after 320 ms is not.
                if (Math.abs(nUpx - nDownx) <= SINGLE_CLICK_DISTANCE && Math.abs(nUpy - nDowny) <= SINGLE_CLICK_DISTANCE && nUpTimeStamp - nDownTimeStamp <= SINGLE_CLICK_TIME_INTERVER) {
                    int[] closeScreenPosition = new int[2];
                    ivClose.getLocationOnScreen(closeScreenPosition);
                    // The hit test uses the down point, not the up point, against ivClose's screen
                    // bounds, with the edges counted as inside.
                    if (!(nDownx >= closeScreenPosition[0] && nDownx <= closeScreenPosition[0] + ivClose.getWidth() && nDowny >= closeScreenPosition[1] && nDowny <= closeScreenPosition[1] + ivClose.getHeight())) {

                    } else {
                        onClick(ivClose);
                    }
                }

            }
            break;
            case MotionEvent.ACTION_MOVE: {
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                moveX = x - lastLeft;

                moveY = y - lastTop;
                // Clamped to the parent's width and height so the window cannot be dragged out of
                // it.
                windowLeft += moveX;
                if (windowLeft < 0) {
                    windowLeft = 0;
                }
                if (windowLeft + rootView.getWidth() > parentRootView.getWidth()) {
                    windowLeft = parentRootView.getWidth() - rootView.getWidth();
                }
                windowTop += moveY;
                if (windowTop < 0) {
                    windowTop = 0;
                }
                if (windowTop + rootView.getHeight() > parentRootView.getHeight()) {
                    windowTop = parentRootView.getHeight() - rootView.getHeight();
                }
                // The reference point moves on every event, so each move adds only the step since
                // the last event.
                lastLeft = x;
                lastTop = y;
                setPosition();
            }
            break;
            default:
                break;
        }
        // This runs after every action and uses the stored down point. A gesture that starts
        // outside rlBorder's screen rectangle therefore goes wholly to the detector, and one that
        // starts inside never does.
        int bottomscreenposition[] = new int[2];
        rlBorder.getLocationOnScreen(bottomscreenposition);
        if (nDownx < bottomscreenposition[0] || nDownx > bottomscreenposition[0] + rlBorder.getWidth() || nDowny < bottomscreenposition[1] || nDowny > bottomscreenposition[1]
                + rlBorder.getHeight())// 按在边框区域之外时
        {
            detector.onTouchEvent(event);
        }
        // Always consuming the event keeps the MOVE and UP events coming to this listener.
        return true;
    }

    private class GSListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Each detected single tap flips the border and background between shown and hidden,
            // with the dismiss timer following through showBorder.
            showBorder(ivBg.getVisibility() != View.VISIBLE);


            return false;
        }
    }

    /**
     * Touch handling is detached before removal, and the flag stops later orientation and open
     * callbacks from laying out a detached view.
     */
    public void removeView() {
        showBorder(false);
        rootView.setOnTouchListener(null);
        parentRootView.removeView(rootView);
        bRemoveFlag = true;
    }

    public void restoreView() {
        // Does nothing unless removeView ran first, so repeated calls cannot add the view twice.
        if (bRemoveFlag) {
            showBorder(true);
            rootView.setOnTouchListener(this);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            Activity act = (Activity)getContext();
            if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setPotraitLayoutParams();
            else
                setLandScapeParams();
            // The window returns to the last windowLeft and windowTop, and its size is recomputed
            // for the current requested orientation.
            rp.topMargin = windowTop;
            rp.leftMargin = windowLeft;
            parentRootView.addView(rootView, rp);
            bRemoveFlag = false;
        }
    }

    public GSLocalVideoView getlocalTextureVideoView() {
        return localTextureVideoView;
    }

    public RelativeLayout getTmpTop() {
        return rlTmpTop;
    }

    public void doCameraSwitch() {
        // Guards against a call made before initComp has found the view.
        if (localTextureVideoView != null) {
            localTextureVideoView.doCameraSwitch();
        }
    }

    public void showLocalVideoScreen(boolean isShow) {
        // Hides only the preview surface; the frame, background and close icon keep their state.
        localTextureVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void onVideoCameraOpen() {
        post(new Runnable() {

            @Override
            public void run() {
                show(true);

            }
        });
    }

    public void onVideoCameraClose() {
        post(new Runnable() {

            @Override
            public void run() {
                // Shrinks the window to 1x1 instead of removing it, so restoring only needs a size
                // change.
                show(false);

            }
        });
    }


    /**
     * When bOpen is true, asks the user whether to open the camera: the first button refuses and
     * the second accepts, passing false or true to cameraControl. Either choice then calls
     * restoreAudioMicInvite. When bOpen is false, any open custom dialog is cancelled and the mic
     * invite is restored without asking.
     */
    public void onVideoCameraInvite(final boolean bOpen) {
        post(new Runnable() {

            @Override
            public void run() {
                if (bOpen) {
                    ((BaseActivity) getContext()).showDialog("", getString(ResManager.getStringId("gs_reminder_open_camera_normal")),
                            getString(ResManager.getStringId("gs_accept_mic_refuse")), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().cameraControl(false);
                                    PlayerLive.getIns().restoreAudioMicInvite();
                                }
                            }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().cameraControl(true);
                                    PlayerLive.getIns().restoreAudioMicInvite();
                                }
                            }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreAudioMicInvite();
                }
            }
        });
    }
}
