/*
 * Drives the receiving side of the live video area. initComp finds the views and registers this
 * object as PlayerLive's local-video and audio/video listener. It also wires a PipViewTouchHolder
 * for touches and a ReceiverVDBarHolder for the floating controls. Media arrival and caching
 * callbacks set three flags, and _processHaveAudioOpen combines them with network, live status and
 * resume state to choose the pause view, the loading indicator or the audio-only icon. In
 * full-screen document mode with PIP enabled, show shrinks the root view into a draggable small
 * window whose margins persist in PreferUtil. receiverLocalVideoHolder must be set before
 * onResume, onStop or the local-video callbacks run.
 */
package com.gensee.ui.holder.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.media.IVideoIndication;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.ui.holder.topfloat.TopFloatHolder;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.ui.view.PipViewTouchHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.gensee.view.GSVideoViewEx;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReceiverLiveVideoHolder extends AbstractLiveVideoHolder
		implements VideoViewTouchHolder.OnVideoViewTouchListener,PlayerLive.OnLocalVideoListener, ReceiverVDBarHolder.OnVdBarListener,
			PipViewTouchHolder.OnPipFullScreenSmallListener,PlayerLive.OnAudioVideoListener{
	protected static final String TAG = "ReceiverLiveVideoHolder";
	private RelativeLayout rlActived;
    private RelativeLayout mRlAllVideoView;
    private GSVideoViewEx mVideoView;

    private ImageView mPipSwitch;
    private View txtVideoDef;
    private View llHaveNoVideo;
    private PipViewTouchHolder mPipViewTouchHolder;
    
	private ReceiverVDBarHolder mVdBarHolder;
	/**
	 * True between onResume and onStop. It gates local-video handling, and while it is false
	 * _processHaveAudioOpen shows loading.
	 */
	private AtomicBoolean bResume =  new AtomicBoolean(false);
	
	private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    private View defView;
    private ImageView imgAudioDefView;
    /**
     * Set by the first audio callback and cleared on reconnect, resume and caching start; paired
     * with the video flag it selects the indicator state.
     */
    private boolean bReceiverAudioNotify = false;
    private boolean bReceiverVideoNotify = false;
    /**
     * While true, onReceiverVideo ignores incoming video, so the video flag stays false during
     * caching.
     */
    private boolean bReceiverAvCaching = false;
    private View mPauseView;
    private View livePauseTv;
    /**
     * True only after show placed the view as a PIP small window; single taps then do not open the
     * float buttons.
     */
    private boolean isPIPVideo;
	
	public ReceiverLiveVideoHolder(View view, Object data) {
		super(view, data);
	}

	@Override
	public void onClick(View v) {
		// The PIP switch asks the bar's listener to switch the full content, passing 1.
		if (v.getId() == ResManager.getId("iv_pip_switch")) {
			mVdBarHolder.getListener().onFullContentSwitch(1);
		}
	}

	@Override
	protected void initData(Object data) {
		
	}
	
	@Override
	protected void initComp(Object data) {
		super.initComp(data);
		mRlAllVideoView = (RelativeLayout) findViewById(ResManager.getId("rlVideoView"));
        mPipSwitch = (ImageView) findViewById(ResManager.getId("iv_pip_switch"));
        mPipSwitch.setOnClickListener(this);
		mVideoView = (GSVideoViewEx) findViewById(ResManager.getId("videoView"));
		
		((BaseWatchActivity) getContext()).setVideoView(mVideoView);
		
		txtVideoDef = findViewById(ResManager.getId("txtVideoDef"));
		mRlAllVideoView.setLongClickable(true);
		
		showVideoDefTxt(false);

        mPipViewTouchHolder = new PipViewTouchHolder(rootView, data);
        mPipViewTouchHolder.setOnVideoViewTouchListener(this);
        mPipViewTouchHolder.setOnPipFullScreenSmallListener(this);
        // Touches on the video area go to the PIP touch holder, which reports back through the two
        // listeners registered above.
        mRlAllVideoView.setOnTouchListener(mPipViewTouchHolder);
        
        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);
        
        rlActived = (RelativeLayout) findViewById(ResManager.getId("actived_rl"));
		 //设置本地视频数据回调接口
		PlayerLive.getIns().setOnLocalVideoListener(this);
		
		imgAudioDefView = (ImageView) findViewById(ResManager.getId("ivAudioDef"));
		imgAudioDefView.setSelected(false);
		defView = findViewById(ResManager.getId("relDef"));
		PlayerLive.getIns().setOnAudioVideoListener(this);
		
		
		mPauseView = findViewById(ResManager.getId("live_pause_ly"));
		livePauseTv = findViewById(ResManager.getId("live_pause_tv"));
		
		llHaveNoVideo = findViewById(R.id.ll_have_no_video);
	}
	
	public void renderDefault() {
		mVideoView.renderDefault();
	}
	
	private void setImgAudoiDefViewSelect(boolean bSelect) {
		imgAudioDefView.setSelected(bSelect);
	}
	
	@Override
	public void layout(RelativeLayout.LayoutParams p) {
		super.layout(p);
		 
		// After 50 ms the video area is shown again and copies the root view's new width and
		// height.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showVideoView(true);
			}
		}, 50);
	}
	
	@Override
	public IVideoIndication getVideoView() {
		return mVideoView;
	}
	
	@Override
	public void showFullScreen(){
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showVideoView(true);
		mVdBarHolder.selectImgFullScreen(true);
		mPipSwitch.setVisibility(View.GONE);
	}

	public void showNormalScreen(){
		mPipSwitch.setVisibility(View.GONE);
	}
	
	@Override
	public void show(boolean isShow) {
		GenseeLog.d(TAG, "show isShow = " + isShow);

		// The context must be a LiveActivity; the mode bits below come from it.
		int uiMode = ((LiveActivity) getContext()).getUIMode();
		
        imgAudioDefView.setSelected(true);
        
		isPIPVideo = false;
		livePauseTv.setVisibility(View.VISIBLE);
		// PIP case: the full-screen bit is set, PIP and doc are both enabled, and the show-video
		// bit is clear. For example, a uiMode with only UI_FULLSCREEN set forces the view visible
		// as a small window without the pause text.
		if ((uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN
				&& PlayerLive.getIns().isShowPIP()
				&& PlayerLive.getIns().isShowDoc()
				&& (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) != TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
			isShow = true;
			isPIPVideo = true;
			showPIPVideoSmallView();
			
			imgAudioDefView.setSelected(false);
			livePauseTv.setVisibility(View.GONE);
		}

		showVideoView(isShow);
		
		
		// Called after the video area is sized so the base class shows or hides the already
		// laid-out root.
		super.show(isShow);
	}
	
	/**
	 * 设置PIP小窗口视图
	 */
	private void showPIPVideoSmallView() {
		// After removal the doc's index drops by one, so re-adding at the old docViewIndex puts
		// the video just after the doc. It is moved only when it sits at or below the doc.
		RelativeLayout relRoot = (RelativeLayout) rootView.getParent();
		int videoViewIndex = relRoot.indexOfChild(rootView); 
		View docView = relRoot.findViewById(ResManager.getId("docLayout"));
		int docViewIndex = relRoot.indexOfChild(docView);
		if (videoViewIndex <= docViewIndex) {
			relRoot.removeView(rootView);
			relRoot.addView(rootView, docViewIndex);
		}
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		// Width takes the longer side and height the shorter, e.g. 1080x1920 becomes 1920x1080; a
		// portrait-locked activity swaps them back below.
		int nScreenWidth = 0;
		int nScreenHeight = 0;
		if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
			nScreenWidth = mDisplayMetrics.widthPixels;
		} else {
			nScreenWidth = mDisplayMetrics.heightPixels;
		}

		if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
			nScreenHeight = mDisplayMetrics.heightPixels;
		} else {
			nScreenHeight = mDisplayMetrics.widthPixels;
		}
		
		Activity act = (Activity) getContext();
		if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
				nScreenWidth = mDisplayMetrics.heightPixels;
			} else {
				nScreenWidth = mDisplayMetrics.widthPixels;
			}
			
			if (mDisplayMetrics.widthPixels >= mDisplayMetrics.heightPixels) {
				nScreenHeight = mDisplayMetrics.widthPixels;
			} else {
				nScreenHeight = mDisplayMetrics.heightPixels;
			}
		}
		
		// 设置小窗口位置大小
		int nMax = 0;
		// nMax is the longer side either way, so the window is 30% of it at 16:9; 1920 gives 576
		// by 324.
		if (nScreenWidth > nScreenHeight) {
			nMax = nScreenWidth;
		} else {
			nMax = nScreenHeight;
		}
		int nViewWidth = (int) (nMax * 0.3);
		int nViewHeight = nViewWidth * 9 / 16;

		RelativeLayout.LayoutParams mNormalLayoutParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mNormalLayoutParam.width = nViewWidth;
		mNormalLayoutParam.height = nViewHeight;

		// A margin saved by a previous drag wins; -1 means none stored. Left then falls back to
		// the dimension resource, and top bottom-aligns the window: screen height minus bottom
		// margin minus window height.
		mNormalLayoutParam.leftMargin = PreferUtil.getIns().getInt("KEY_PIP_LEFT_MARGIN", -1);
		if (mNormalLayoutParam.leftMargin == -1) {
			mNormalLayoutParam.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_left_margin"));
		}
		mNormalLayoutParam.topMargin = PreferUtil.getIns().getInt("KEY_PIP_TOP_MARGIN", -1);
		if (mNormalLayoutParam.topMargin == -1) {
			mNormalLayoutParam.topMargin =  nScreenHeight - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin")) - nViewHeight;
		}

		layout(mNormalLayoutParam);
		
		// Lets the touch holder start dragging from the placed position.
		mPipViewTouchHolder.initPosition(mNormalLayoutParam.leftMargin, mNormalLayoutParam.topMargin);
		
		mPipSwitch.setVisibility(View.VISIBLE);
		// Floating buttons owned by the bar are hidden while in PIP.
		dismissOwnBtn();
		
	}

	private void showVideoDefTxt(boolean isShow){
		txtVideoDef.setVisibility(View.GONE);
	}

	@Override
	public void onHandClick() {
		
	}
	
	@Override
	public void onRewardClick() {
		
	}
	
	@Override
	public void onShowFloatTitle(int visibility) {
		mVdBarHolder.getListener().onFloatBtnShow(1, visibility);
	}
	
	@Override
	public void onShowInputDialog() {
		((LiveActivity) getContext()).showInputDialog();
	}
	
	@Override
	public void onRoomJoinSuccess() {
		// Joining registers the local texture view and shows the video area (switchVideoView takes
		// an inverted flag).
		showVideoDefTxt(true);
		setReceiverLocalTextureVideoView();
		switchVideoView(false);
	}
	
	@Override
	public void onRoomReconnect() {
		showVideoDefTxt(false);
		showVideoSwitchBtn(false);
		// Clearing both flags makes _processHaveAudioOpen show loading until media arrives again.
		bReceiverAudioNotify = false;
		bReceiverVideoNotify = false;
		_processHaveAudioOpen();
	}

	public void onVideoStart() {
		showVideoView(true);
		renderDefault();
		showDefView(false);
		
	}
	
	public void onVideoEnd() {
		bReceiverVideoNotify = false;
		showDefView(true);
		bReceiverVideoNotify = false;
		_processHaveAudioOpen();
	}
	
	/** 设置默认图显隐 */
	private void showDefView(boolean isShow) {
		// INVISIBLE keeps the default image's layout space when it is hidden.
		defView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onMicOpen() {
	}
	
	/**
	 * Inverted: false shows the video area and true hides it.
	 */
	private void switchVideoView(boolean bVisible) {
		showVideoView(!bVisible);
	}
	
	private void showVideoView(boolean bVisible) {
		mRlAllVideoView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		// The inner container copies the root's layout width and height, which may be MATCH_PARENT
		// rather than pixels.
		if (mRlAllVideoView.getVisibility() == View.VISIBLE) {
			ViewGroup.LayoutParams vl = mRlAllVideoView.getLayoutParams();
			vl.width = rootView.getLayoutParams().width;
			vl.height = rootView.getLayoutParams().height;
			mRlAllVideoView.setLayoutParams(vl);
		}
		
	}
	
	@Override
	public void setOrientation(int orientation) {
		if(receiverLocalVideoHolder != null){
			receiverLocalVideoHolder.setOrientation(orientation);
		}
		// Re-running show with the current visibility recomputes the PIP placement for the new
		// orientation.
		show(rootView.getVisibility() == View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		bResume.set(true);
		
		// With the camera off, the local preview is restored and then shrunk to 1x1 px, so it
		// stays attached but takes almost no space.
		if(PlayerLive.getIns().isVideoCameraOpen()){
			activedSelf(false);
		}else{
			receiverLocalVideoHolder.restoreView();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) receiverLocalVideoHolder.getRootView().getLayoutParams();
			lp.width = 1;
			lp.height = 1;
			receiverLocalVideoHolder.getRootView().setLayoutParams(lp);
		}
		// Media must be reported again after resume, so loading shows until it is.
		bReceiverAudioNotify = false;
		bReceiverVideoNotify = false;
		_processHaveAudioOpen();
	}
	
	public void activedSelf(boolean bSelfActived){
		// Acts only when the local holder is set and the activity is resumed.
		if(receiverLocalVideoHolder != null && bResume.get()){
			if(PlayerLive.getIns().isVideoCameraOpen()){
				receiverLocalVideoHolder.show(true);
			}
			rlActived.removeView(receiverLocalVideoHolder.getRootView());
			receiverLocalVideoHolder.restoreView();
		}
	}

	@Override
	public void onStop() {
		bResume.set(false);
		
		// Clears the active container and detaches the local preview; local-video callbacks are
		// ignored until the next onResume.
		rlActived.removeAllViews();
		
		receiverLocalVideoHolder.removeView();
	}

	@Override
	public void onDestroy() {
		
		if (receiverLocalVideoHolder.getlocalTextureVideoView() != null) {
			
		}
	}
	
	
	public void setReceiverLocalVideoHolder(
			ReceiverLocalVideoHolder receiverLocalVideoHolder) {
		this.receiverLocalVideoHolder = receiverLocalVideoHolder;
	}

	private void setReceiverLocalTextureVideoView(){
		// The player's local texture view is cleared first, then the local holder registers its
		// own.
		PlayerLive.getIns().setLocalTextureVideoView(null);
		if(receiverLocalVideoHolder != null){
			receiverLocalVideoHolder.setLocalTextureVideoView();
		}
	}
	
	@Override
	public void onLocalVideoOpen() {
		if (bResume.get()) {
			receiverLocalVideoHolder.onVideoOpen();
		}
	}

	@Override
	public void onLocalVideoClose() {
		// The position reset is always queued via post; hiding the preview is queued only while
		// resumed.
		post(new Runnable() {
			@Override
			public void run() {
				receiverLocalVideoHolder.initDefaultPosition();
			}
		});
		if(bResume.get()){
			post(new Runnable() {
				@Override
				public void run() {
					receiverLocalVideoHolder.show(false);
				}
			});
		}
	}

	public void initReceiverLocalPosition() {
		receiverLocalVideoHolder.initDefaultPosition();
	}

	@Override
	public void showVideoFloatBtn(int locType) {
		mVdBarHolder.showVideoFloatBtn(locType);
	}
	
	public void setFloatBottomBtnsVisible(boolean isShow){
		mVdBarHolder.setFloatBottomBtnsVisible(isShow);
	}
	
	public void setFloatRightBtnsVisible(boolean isShow){
		mVdBarHolder.setFloatRightBtnsVisible(isShow);
	}
	
	@Override
	public void dismisssFloatBtns() {
	}
	
	private void showVideoSwitchBtn(boolean bVisible) {
	}
	
	@Override
	public void setVDListener(IVDClickListener listener) {
		mVdBarHolder.setVDListener(listener);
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
	public void delayDismissFloatBottomBtns() {
		mVdBarHolder.delayDismissFloatBottomBtns();
	}

	@Override
	public void continueShowBottomBtns() {
		mVdBarHolder.continueShowBottomBtns();
	}
	
	@Override
	public void dismissOwnBtn() {
		mVdBarHolder.dismissOwnBtn();
	}
	
	@Override
	public void setImageHandVisible(boolean bVisible) {
		mVdBarHolder.setImageHandVisible(bVisible);
	}

	public void showRewardBtn(boolean isShow) {
		mVdBarHolder.showRewardBtn(isShow);
	}

	/**
	 * 更新举手人数
	 */
	@Override
	public void updateHand(String handCount,boolean isHand){
		mVdBarHolder.updateHand(handCount, isHand);
	}
	
	@Override
	public boolean isTouch() {
		// True only in full-screen mode with the show-video bit set; without a listener it is
		// false.
		if (mVdBarHolder.getListener() != null) {
			int uimode = mVdBarHolder.getListener().getUIMode();
			if ((uimode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {
				if ((uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) != TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onVideoViewSingleClick() {
		if (!isPIPVideo) {
			mVdBarHolder.showFloatBtns();
		}
	}

	@Override
	public void onVideoViewDoubleClick() {
		long nCurrentTime = Calendar.getInstance().getTimeInMillis();
		// A double click within DOUBLE_CLICK_TIME_INTERVAL of the last accepted one is dropped;
		// only accepted clicks update nLastTime.
		if (nCurrentTime - mVdBarHolder.nLastTime >= mVdBarHolder.DOUBLE_CLICK_TIME_INTERVAL) {
			onSwitchToFullScreen();
			mVdBarHolder.nLastTime = nCurrentTime;
		}
	}
	
	/**
	 * Toggles both the bar's default view and the activity's loading bar together.
	 */
	private void processLoadingView(boolean isShow){
		mVdBarHolder.showDefView(isShow);
		((LiveActivity) getContext()).showLinLoadPbView(isShow);
	}
	
	@Override
	public void onSwitchToFullScreen() {
		mVdBarHolder.getListener().onSwitchToFull(1);
	}
	
	@Override
	public void onVideoSwitchClick(View v) {
		// Ignored while the player reconnects. A selected switch means video is closed, so the
		// first tap closes video and shows the no-video placeholder.
		if (PlayerLive.getIns().isReconnecting()) {
			return;
		}
        if (v.isSelected()) {
        	v.setSelected(false);
        	PlayerLive.getIns().setVideoClose(false);
        	llHaveNoVideo.setVisibility(View.GONE);
        	llHaveNoVideo.setSelected(false);
        	bVideoSwitchClicke = false;
		}else {
			v.setSelected(true);
			PlayerLive.getIns().setVideoClose(true);
			renderDefault();
			llHaveNoVideo.setVisibility(View.VISIBLE);
			llHaveNoVideo.setSelected(true);
			// Marks the user-closed state so onCaching keeps the switch visible.
			bVideoSwitchClicke = true;
		}
	}
    
    private boolean isIFrame(byte[] data) {
        // data needs at least 5 bytes; true when the low five bits of byte 4 equal 7 or 8.
        int frameType = data[4] & 0x1F;
        return frameType == 0x7 || frameType == 0x8;
    }
    
    /**
     * Checks in order: no network changes nothing; live status 2 shows the pause view; not
     * resumed, or no media, shows loading; audio without video shows the audio icon; otherwise
     * both are hidden. For example, after reconnect with only audio reported, audio is true and
     * video false, so the audio icon shows.
     */
    private void _processHaveAudioOpen() {
    	boolean isNoNet = ((LiveActivity) getContext()).isNoNet();
    	if (isNoNet) {
    		return;
		}
    	// 直播暂停状态
    	if (((LiveActivity) getContext()).getLiveStatus() == 2) {
    		bReceiverVideoNotify = false;
    		/** 显示暂停图标 */
    		mPauseView.setVisibility(View.VISIBLE);
    		processLoadingView(false);
    		mVdBarHolder.showAudioDefView(false);
    		return;
		}else {
			mPauseView.setVisibility(View.GONE);
		}
    	if (!bResume.get()) {
    		/** 显示loading图标 */
    		processLoadingView(true);
    		/** 隐藏video图标 */
    		mVdBarHolder.showAudioDefView(false);
    		return;
		}
		if (bReceiverAudioNotify && !bReceiverVideoNotify) {
			processLoadingView(false);
			/** 显示video图标 */
			mVdBarHolder.showAudioDefView(true);
			return;
		}
		if (!(bReceiverVideoNotify) && !(bReceiverAudioNotify)) {
			/** 显示loading图标 */
			processLoadingView(true);
			/** 隐藏video图标 */
			mVdBarHolder.showAudioDefView(false);
			return;
		}
		
		processLoadingView(false);
		/** 隐藏video图标 */
		mVdBarHolder.showAudioDefView(false);
    }
    
    private boolean bVideoSwitchClicke;
    /**
     * Queues the evaluation via post so media and caching callbacks update views later rather than
     * at once.
     */
    private void processHaveAudioOpen() {
    	post(new Runnable() {
			@Override
			public void run() {
				_processHaveAudioOpen();
			}
		});
    }
    
	@Override
	public void onReceiverAudio() {
		// Only the first audio callback after a reset updates state.
		if (!bReceiverAudioNotify) {
			GenseeLog.d(TAG, " onReceiverAudio bReceiverAudioNotify = " + bReceiverAudioNotify);
			bReceiverAudioNotify = true;
			processHaveAudioOpen();
		}
	}

	@Override
	public void onReceiverVideo() {
		// The first video callback after a reset also makes the video switch visible.
		if (!bReceiverVideoNotify && !bReceiverAvCaching) {
			GenseeLog.d(TAG, " onReceiverVideo bReceiverVideoNotify = " + bReceiverVideoNotify);
			bReceiverVideoNotify = true;
			mVdBarHolder.setImgVideoSwitchVisible(true);
			processHaveAudioOpen();
		}
	}

	@Override
	public void onCaching(boolean isCaching) {
		GenseeLog.d(TAG, " onCaching isCaching = " + isCaching);
		// Caching start clears both flags, so loading shows until media is reported again. It also
		// hides the switch unless the user has closed video.
		if (isCaching) {
			if (!bVideoSwitchClicke) {
				mVdBarHolder.setImgVideoSwitchVisible(false);
			}
			bReceiverVideoNotify = false;
			bReceiverAudioNotify = false;
		}
		// Recorded in both cases; while true, incoming video is ignored.
		bReceiverAvCaching = isCaching;
		processHaveAudioOpen();
	}
	
	public void updateStatus(int status) {
		// Any nonzero status selects the audio default icon.
		setImgAudoiDefViewSelect(status != 0);
		_processHaveAudioOpen();
	}
	
	@Override
	public boolean isMove() {
		int uiMode = ((LiveActivity) getContext()).getUIMode();
		// Same mode test as the PIP case in show, without the PIP and doc checks.
		return ((uiMode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN
				&& (uiMode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) != TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO);
	}

	@Override
	public void onFullScreenSmallMoveTo(int left, int top) {
		RelativeLayout.LayoutParams mNormalLayoutParam = (RelativeLayout.LayoutParams)rootView.getLayoutParams();
		mNormalLayoutParam.leftMargin = left;
		mNormalLayoutParam.topMargin = top;
		// Right margin is zeroed so only left and top position the window.
		mNormalLayoutParam.rightMargin = 0;
		rootView.setLayoutParams(mNormalLayoutParam);
		// Saved margins are read back by showPIPVideoSmallView the next time the small window is
		// placed.
		PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", mNormalLayoutParam.topMargin);
		PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", mNormalLayoutParam.leftMargin);
	}

}
