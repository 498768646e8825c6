/*
 * Document holder for a viewer in a live room. On top of the base setup, initComp builds a VD bar
 * and a picture-in-picture touch helper and hands the doc view to the host activity. show decides
 * visibility from the player's doc flag and the activity's UI mode bits. In full screen with video
 * shown and PIP on, the doc shrinks into a small movable window sized from the screen and placed
 * from saved margins. Drags arrive in onFullScreenSmallMoveTo, which saves the margins for the
 * next PIP layout. Document callbacks toggle the placeholder panel on the UI thread, and most
 * float-button calls are forwarded to the VD bar.
 */
package com.gensee.ui.holder.doc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.topfloat.TopFloatHolder;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.ui.view.PipViewTouchHolder;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;

public class ReceiverLiveDocHolder extends AbstractLiveDocHolder implements ReceiverVDBarHolder.OnVdBarListener,
        PlayerLive.OnDocListener, PipViewTouchHolder.OnPipFullScreenSmallListener {
    private ReceiverVDBarHolder mVdBarHolder;
    private PipViewTouchHolder mPipViewTouchHolder;
    private View mFullScreenSmall;
    private View docTemp;
    private ImageView mPipSwitch;
    private View tvDef;

    public ReceiverLiveDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);

        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);
        ((BaseWatchActivity) getContext()).setDocView(docViewGx);
        mVdBarHolder.setFloatRightBtnsVisible(false);

        mFullScreenSmall = findViewById(ResManager.getId("doc_full_screen_small_rl"));
        mPipViewTouchHolder = new PipViewTouchHolder(rootView, value);
        mPipViewTouchHolder.setOnPipFullScreenSmallListener(this);
        // Touches on the small-window container go to the PIP touch helper, which has this holder
        // as its listener.
        mFullScreenSmall.setOnTouchListener(mPipViewTouchHolder);
        mPipSwitch = (ImageView) findViewById(ResManager.getId("iv_pip_switch"));
        mPipSwitch.setOnClickListener(this);

        findViewById(ResManager.getId("relDef")).setBackgroundDrawable(
                getContext().getResources().getDrawable(ResManager.getColorId("doc_default_bg")));

        tvDef = findViewById(ResManager.getId("tvDef"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResManager.getId("iv_pip_switch")) {
            // listener must have been set through setVDLisener before any click arrives.
            listener.onFullContentSwitch(2);
        }
    }

    @Override
    public void onSwitchToFullScreen() {
        listener.onSwitchToFull(2);
    }

    @Override
    public void onHandClick() {

    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();
    }

    @Override
    public void onVideoSwitchClick(View v) {

    }

    @Override
    public void onShowFloatTitle(int visible) {
        listener.onFloatBtnShow(2, visible);
    }

    @Override
    public void onRoomJoinSuccess() {
        cancelDocSwitchButtons();
    }

    /**
     * Called after joining the room to reset the bar's full-screen image and deselect the default
     * label.
     */
    public void cancelDocSwitchButtons() {
        mVdBarHolder.showImageFullScreen(true);
        findViewById(ResManager.getId("tvDef")).setSelected(false);
    }

    /**
     * Fills the parent, chooses the fit for the current orientation, and hides the small-window
     * container, which leaves PIP layout.
     */
    public void showFullScreen() {
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitDocFullScreen();
        } else {
            showLandScapeDocFullScreen();
        }

        mFullScreenSmall.setVisibility(View.GONE);
    }

    public void showNormalScreen() {
        mFullScreenSmall.setVisibility(View.GONE);
    }

    public void removeDelayRunnable() {
        mVdBarHolder.removeRunnable();
    }

    public void showPortraitDocNorScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    public void showPortraitDocFullScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    public void showLandScapeDocFullScreen() {
        docViewGx.showAdaptViewHeightAlignLeft();
    }

    public void setFloatRightBtnsVisible(boolean isShow) {
        mVdBarHolder.setFloatRightBtnsVisible(isShow);
    }

    @Override
    public boolean onSingleClicked(IGSDocView docView) {
        // The float buttons appear on tap only when the full-screen bit is set in the UI mode; the
        // super call then hides the video float buttons, which is a no-op in this class.
        boolean isDocShowing = (((LiveActivity) getContext()).getUIMode() & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN;
        if (isDocShowing) {
            mVdBarHolder.showFloatBtns();
        }
        return super.onSingleClicked(docView);
    }

    @Override
    public void show(boolean isShow) {
        // When the player is not showing documents, the holder is hidden whatever the caller
        // asked.
        if (!PlayerLive.getIns().isShowDoc()) {
            isShow = false;
        } else {
            // The label is shown by default and hidden again only in the PIP branch below.
            int uiMode = ((LiveActivity) getContext()).getUIMode();
            tvDef.setVisibility(View.VISIBLE);
            // 画中画模式下文档以小窗显示
            if ((uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN
                    && PlayerLive.getIns().isShowPIP() && (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
                isShow = true;
                showPIPDocSmallView();
                tvDef.setVisibility(View.GONE);
                // The small window fits the whole page with showAdaptView instead of a width or
                // height fit.
                docViewGx.showAdaptView();
            }
        }
        docViewGx.setVisibility(isShow ? View.VISIBLE : View.GONE);
        super.show(isShow);
    }

    /**
     * 画中画模式
     */
    private void showPIPDocSmallView() {
        RelativeLayout relRoot = (RelativeLayout) rootView.getParent();
        int docViewIndex = relRoot.indexOfChild(rootView);
        View videoView = relRoot.findViewById(ResManager.getId("videoLayout"));
        int videoViewIndex = relRoot.indexOfChild(videoView);
        // Moves the video layout to the doc's index so the doc comes after it among the children.
        // Example: doc at 1 and video at 3 become video at 1 and doc at 2. If videoLayout is not
        // found, its index is -1 and nothing moves.
        if (docViewIndex <= videoViewIndex) {
            relRoot.removeView(videoView);
            relRoot.addView(videoView, docViewIndex);
        }

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Width takes the larger metric and height the smaller, giving landscape dimensions
        // whatever the current rotation.
        int nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels
                : mDisplayMetrics.heightPixels;
        int nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels
                : mDisplayMetrics.widthPixels;
        Activity act = (Activity) getContext();
        // If the activity requested portrait, the pair is swapped to portrait dimensions.
        if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            nScreenWidth = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.heightPixels
                    : mDisplayMetrics.widthPixels;
            nScreenHeight = mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels
                    : mDisplayMetrics.heightPixels;
        }
        
        // The window width always comes from the longer side, so its size does not depend on
        // orientation. Example: on a 1920x1080 screen, nWidth is 1920, the width is 576 and the
        // height is 576*9/16 = 324.
        int nWidth = nScreenWidth > nScreenHeight ? nScreenWidth : nScreenHeight;
        int nViewWidth = (int) (nWidth * 0.3);
        int nViewHeight = (nViewWidth * 9) / 16;
        RelativeLayout.LayoutParams mNormalLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mNormalLayoutParam.width = nViewWidth;
        mNormalLayoutParam.height = nViewHeight;
        // -1 means onFullScreenSmallMoveTo has not saved a margin yet, so the dimen resource is
        // used instead.
        mNormalLayoutParam.leftMargin = PreferUtil.getIns().getInt("KEY_PIP_LEFT_MARGIN", -1);
        if (mNormalLayoutParam.leftMargin == -1) {
            mNormalLayoutParam.leftMargin = getContext().getResources().getDimensionPixelSize(
                    ResManager.getDimenId("pip_left_margin"));
        }
        mNormalLayoutParam.topMargin = PreferUtil.getIns().getInt("KEY_PIP_TOP_MARGIN", -1);
        if (mNormalLayoutParam.topMargin == -1) {
            // The default top places the window's bottom pip_bottom_margin above the screen
            // bottom. Example: height 1080, margin 40 and view height 324 give a top of 716.
            mNormalLayoutParam.topMargin = nScreenHeight
                    - getContext().getResources().getDimensionPixelSize(
                    ResManager.getDimenId("pip_bottom_margin")) - nViewHeight;
        }
        layout(mNormalLayoutParam);
        // Gives the touch helper the starting position so that drags continue from where the
        // window sits.
        mPipViewTouchHolder.initPosition(mNormalLayoutParam.leftMargin, mNormalLayoutParam.topMargin);
        mFullScreenSmall.setVisibility(View.VISIBLE);
        dismissOwnBtn();
    }

    public void setOrientation(int orientation) {
        // Runs show again with the current visibility, so the PIP size and position are recomputed
        // for the new screen metrics.
        show(rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onPageSize(int docId, int width, int height) {
        // Once a page size is reported, hides the placeholder panel; the change is posted to run
        // on the view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                findViewById(ResManager.getId("relDef")).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDocSwitch(int docType, String docName) {
        // Only docType 0 brings the placeholder back; other types leave it as it is.
        if (docType == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    findViewById(ResManager.getId("relDef")).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void showDocFloatBtn(int type) {

    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
    }

    public void setImageHandVisible(boolean isVisible) {
        mVdBarHolder.setImageHandVisible(isVisible);
    }

    public void showRewardBtn(boolean isShow) {
        mVdBarHolder.showRewardBtn(isShow);
    }

    public void updateHand(String sUserId, boolean isHandup) {
        mVdBarHolder.updateHand(sUserId, isHandup);
    }

    @Override
    public void dismissVideoFloatButtons() {

    }

    @Override
    public boolean isMove() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // Dragging is allowed only when both the full-screen and show-video bits are set, the same
        // mode test that show uses for PIP.
        return (uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN
                && (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO;
    }

    public void onFullScreenSmallMoveTo(int left, int top) {
        // Edits the current params in place; rightMargin is set to zero so that only left and top
        // position the window.
        RelativeLayout.LayoutParams mNormalLayoutParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        mNormalLayoutParam.leftMargin = left;
        mNormalLayoutParam.topMargin = top;
        mNormalLayoutParam.rightMargin = 0;
        rootView.setLayoutParams(mNormalLayoutParam);

        // Saves the margins so the next showPIPDocSmallView places the window where the user left
        // it.
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", mNormalLayoutParam.topMargin);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", mNormalLayoutParam.leftMargin);
    }
}
