/*
 * Live watching screen that wires the top float, video, document, local camera, chat, Q&A, vote,
 * card and reward holders together. It switches between a portrait split and a landscape full
 * screen. findViews builds the holders, links them to mTopFloatHolder and PlayerLive, and lays out
 * from the saved state. The UI mode bit mask kept by mTopFloatHolder then drives updateTabs,
 * showFullScreen and showNorScreen, which onConfigurationChanged calls on rotation. The remaining
 * overrides forward room, media and reward events from the base class to the matching holder, and
 * onDestroy tears down the holders before releasing PlayerLive.
 */
package com.gensee.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.ui.holder.RewardHolder;
import com.gensee.ui.holder.card.CardHolder;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.ui.holder.chat.LiveChatHolder;
import com.gensee.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.ui.holder.qa.LiveQaHolder;
import com.gensee.ui.holder.topfloat.LiveTopFloatHolder;
import com.gensee.ui.holder.topfloat.TopFloatHolder;
import com.gensee.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.ui.holder.vote.VoteHolder;
import com.gensee.ui.view.CustomAmountDialog;
import com.gensee.ui.view.Danmaku;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * 直播观看界面
 */
public class LiveActivity extends BaseWatchActivity implements LiveTopFloatHolder.IVideoDocSwitcher {
    /**
     * Which view fills the lower area in portrait; activeTab holds one of these and starts on
     * chat.
     */
    private static final int TAB_CONTENT = 0;
    private static final int TAB_CHAT = 1;
    private static final int TAB_QA = 2;

    private LiveTopFloatHolder mTopFloatHolder;
    private ReceiverLiveVideoHolder mVideoHolder;
    private ReceiverLiveDocHolder mDocHolder;
    private ReceiverLocalVideoHolder mLocalVideoHolder;
    private LiveChatHolder mChatHolder;
    private LiveQaHolder mQaHolder;
    private VoteHolder mVoteHolder;
    private CardHolder mCardHolder;
    private IdcWhiteHolder mIdcHolder;

    private View lyTabs;
    private TextView tvTabContent;
    private View tvTabChat;
    private View tvTabQa;
    private int activeTab = TAB_CHAT;
    private View danmakuLayout;
    private View linLoadView;
    private View linLoadPro;
    private TextView tvReconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts in portrait (a recreated one keeps its own); full screen switches to landscape and back.
        if (savedInstanceState == null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_live_layout;
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        RelativeLayout relRoot = (RelativeLayout) findViewById(R.id.live_content_rl);
        mTopFloatHolder = new LiveTopFloatHolder(findViewById(R.id.topFloatView), this);
        // Video and document are placed inside the content RelativeLayout, while the local camera
        // view sits on the outer root.
        mVideoHolder = new ReceiverLiveVideoHolder(findViewById(R.id.videoLayout), relRoot);
        mDocHolder = new ReceiverLiveDocHolder(findViewById(R.id.docLayout), relRoot);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.live_root_rl);
        mLocalVideoHolder = new ReceiverLocalVideoHolder(findViewById(R.id.receiver_local_video_ly), root);
        mVideoHolder.setReceiverLocalVideoHolder(mLocalVideoHolder);

        // Starts hidden and is handed to the top float holder together with the video and document
        // holders.
        mIdcHolder = new IdcWhiteHolder(findViewById(R.id.live_idc_ly), null);
        mIdcHolder.show(false);
        mTopFloatHolder.setVideoHolder(mVideoHolder);
        mTopFloatHolder.setDocHolder(mDocHolder);
        mTopFloatHolder.setIdcHolder(mIdcHolder);

        lyTabs = findViewById(R.id.live_tabs_ly);
        tvTabContent = (TextView) findViewById(R.id.live_tab_content_tv);
        tvTabChat = findViewById(R.id.live_tab_chat_tv);
        tvTabQa = findViewById(R.id.live_tab_qa_tv);
        // One listener serves the three tabs and the switch icon; the icon does not change the tab
        // but flips which of video and document is on top.
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvTabContent) {
                    activeTab = TAB_CONTENT;
                } else if (v == tvTabChat) {
                    activeTab = TAB_CHAT;
                } else if (v == tvTabQa) {
                    activeTab = TAB_QA;
                } else {
                    onVideoTop(!mTopFloatHolder.isTop(1));
                    return;
                }
                updateTabs();
            }
        };
        tvTabContent.setOnClickListener(tabClick);
        tvTabChat.setOnClickListener(tabClick);
        tvTabQa.setOnClickListener(tabClick);
        findViewById(R.id.live_tab_switch_iv).setOnClickListener(tabClick);

        linLoadView = findViewById(R.id.live_load_ly);
        linLoadPro = findViewById(R.id.live_load_pb_ly);
        tvReconnect = (TextView) findViewById(R.id.live_reconnect_tv);

        mTopFloatHolder.layout(savedInstanceState);
        // After layout, the loading overlay takes the full screen params when the mode has the
        // full screen bit, and the top area params otherwise.
        if ((mTopFloatHolder.getUIMode() & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {
            linLoadView.setLayoutParams(mTopFloatHolder.getFullParam());
        } else {
            linLoadView.setLayoutParams(mTopFloatHolder.getTopLayoutParam());
        }
        mTopFloatHolder.layoutRestore();

        // The document holder receives document events from the shared PlayerLive instance.
        PlayerLive.getIns().setOnDocListener(mDocHolder);

        danmakuLayout = findViewById(R.id.danmakuLayout);
        mDanmaku = new Danmaku(this, (IDanmakuView) findViewById(R.id.danmakuView));
        // Danmaku starts in its full screen state only when the restored mode already has the full
        // screen bit.
        mDanmaku.changeDanmakuState((mTopFloatHolder.getUIMode() & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN, danmakuLayout);

        mChatHolder = new LiveChatHolder(findViewById(R.id.live_chat_ly), mDanmaku);
        mQaHolder = new LiveQaHolder(findViewById(R.id.live_qa_ly), null);
        mVoteHolder = new VoteHolder(findViewById(R.id.live_vote_ly), PlayerLive.getIns().getVoteImpl());
        CardImpl cardImpl = new CardImpl();
        // The same CardImpl is registered on PlayerLive's vote implementation and given to
        // mCardHolder, so both work on one object.
        PlayerLive.getIns().getVoteImpl().setOnCardImplListener(cardImpl);
        mCardHolder = new CardHolder(findViewById(R.id.live_card_ly), cardImpl);
        mCardHolder.setTvCardExpand((TextView) findViewById(R.id.live_card_expand_tv));
        setRewardHolder(new RewardHolder(findViewById(R.id.live_reward_ly), null));

        relExit = findViewById(R.id.live_exit_rl);
        // Applies the initial chat tab to the lower area.
        updateTabs();
    }

    /**
     * 竖屏下方区域：上方未显示的那一个（视频或文档）、聊天、问答
     */
    private void updateTabs() {
        // The content tab names and shows whichever of video and document is not on top. It is
        // toggled only in the portrait split; in full screen, their visibility stays as
        // showFullScreen set it. Example: with video on top and the content tab active, the
        // document is shown and chat and Q&A are hidden.
        boolean isTopVideo = mTopFloatHolder.isTop(1);
        tvTabContent.setText(isTopVideo ? R.string.live_tab_doc : R.string.live_tab_video);
        tvTabContent.setSelected(activeTab == TAB_CONTENT);
        tvTabChat.setSelected(activeTab == TAB_CHAT);
        tvTabQa.setSelected(activeTab == TAB_QA);
        if ((mTopFloatHolder.getUIMode() & TopFloatHolder.UI_FULLSCREEN) != TopFloatHolder.UI_FULLSCREEN) {
            if (isTopVideo) {
                mDocHolder.show(activeTab == TAB_CONTENT);
            } else {
                mVideoHolder.show(activeTab == TAB_CONTENT);
            }
        }
        mChatHolder.show(activeTab == TAB_CHAT);
        mQaHolder.show(activeTab == TAB_QA);
    }

    public int getUIMode() {
        // Returns 0, with no mode bits, before findViews has created the top float holder.
        return mTopFloatHolder == null ? 0 : mTopFloatHolder.getUIMode();
    }

    public int getReceiveLocalVideoTop() {
        return mTopFloatHolder.getTopLayoutParam().height;
    }

    @Override
    public void onVideoTop(boolean isVideoToTop) {
        // Sets or clears the top-video bit, then lays out again and refreshes the tabs so the
        // content tab names the view now below.
        mTopFloatHolder.updateUIMode(TopFloatHolder.UI_NORSCREEN_TOP_VIDEO, isVideoToTop);
        mTopFloatHolder.layoutRestore();
        updateTabs();
    }

    public void showInputDialog() {
        mChatHolder.showInputDialog();
    }

    public void onRewardBtnOnclick() {
        // Fixed amounts open the reward panel; otherwise a dialog for a custom amount opens.
        if (PlayerLive.getIns().isShowFixMoneyPanel()) {
            rewardHolder.show(true);
        } else {
            new CustomAmountDialog.Builder(this).create().show();
        }
    }

    public void showDanmaku(boolean isShow) {
        mDanmaku.showDanmaku(isShow, danmakuLayout);
    }

    public void showFullScreen(int uimode) {
        // The full screen bit is set first, so getUIMode calls during and after this layout see
        // full screen.
        mTopFloatHolder.updateUIMode(TopFloatHolder.UI_FULLSCREEN, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTopFloatHolder.showFullScreen(true);
        mDocHolder.showDocFloatBtn(3);
        mVideoHolder.showVideoFloatBtn(3);
        linLoadView.setLayoutParams(mTopFloatHolder.getFullParam());

        // Example: a mode with UI_FULLSCREEN_SHOW_VIDEO set makes the video full screen and hides
        // the document; without it, the document is full screen and the video hidden.
        if ((uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);
            mDocHolder.show(false);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.dismissOwnBtn();
        } else {
            mDocHolder.showFullScreen();
            mDocHolder.show(true);
            mVideoHolder.show(false);
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();
            mVideoHolder.dismissOwnBtn();
        }
        // Tabs, chat and Q&A are hidden in full screen, and danmaku switches to its full screen
        // state.
        lyTabs.setVisibility(View.GONE);
        mChatHolder.show(false);
        mQaHolder.show(false);
        mDanmaku.changeDanmakuState(true, danmakuLayout);
    }

    /**
     * 仍带全屏位时只重新显示按钮；否则回到竖屏上下布局，bit 4 决定视频是否在上方
     */
    public void showNorScreen(int uimode) {
        // onConfigurationChanged passes mTopFloatHolder's current mode, where showFullScreen set
        // this bit; the split layout below runs only when the bit is already clear.
        if ((uimode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {
            mTopFloatHolder.showFullScreen(true);
            if ((uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
                mVideoHolder.continueShowBtn();
                mVideoHolder.delayDismissFloatBtns();
            } else {
                mDocHolder.showPortraitDocFullScreen();
                mDocHolder.continueShowBtn();
                mDocHolder.delayDismissFloatBtns();
            }
            return;
        }
        // Clears the full screen bit and the window flag; then the view on top gets the top area
        // params, and the other gets the document holder's own params.
        mDocHolder.showPortraitDocNorScreen();
        mTopFloatHolder.updateUIMode(TopFloatHolder.UI_FULLSCREEN, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTopFloatHolder.showFullScreen(false);
        linLoadView.setLayoutParams(mTopFloatHolder.getTopLayoutParam());
        mVideoHolder.showNormalScreen();
        mDocHolder.showNormalScreen();
        // With the top-video bit set, video takes the top area with showVideoFloatBtn(1) and the
        // document showDocFloatBtn(2); without it, the two swap.
        if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
            mDocHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.layout(mTopFloatHolder.getTopLayoutParam());
            mVideoHolder.show(true);
            mVideoHolder.showVideoFloatBtn(1);
            mDocHolder.showDocFloatBtn(2);
        } else {
            mDocHolder.layout(mTopFloatHolder.getTopLayoutParam());
            mVideoHolder.layout(mDocHolder.getLayoutParam());
            mDocHolder.show(true);
            mVideoHolder.showVideoFloatBtn(2);
            mDocHolder.showDocFloatBtn(1);
        }
        // The tabs come back, and updateTabs picks the lower view from the active tab.
        lyTabs.setVisibility(View.VISIBLE);
        updateTabs();
        mVideoHolder.continueShowBtn();
        mVideoHolder.delayDismissFloatBtns();
        mDocHolder.continueShowBtn();
        mDocHolder.delayDismissFloatBtns();
        mDanmaku.changeDanmakuState(false, danmakuLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");
        // The mode is read once, before either branch changes it.
        int uimode = mTopFloatHolder.getUIMode();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(uimode);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(uimode);
        }
        mVideoHolder.setOrientation(newConfig.orientation);
        mDocHolder.setOrientation(newConfig.orientation);
        mLocalVideoHolder.setOrientation(newConfig.orientation);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the top float holder's state, which findViews passes back to its layout after
        // recreation.
        mTopFloatHolder.onSaveInstence(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen when the top float holder handles it, and only otherwise
        // closes the screen.
        if (mTopFloatHolder.onBackNorScreen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoHolder.onResume();
    }

    @Override
    protected void onStop() {
        mVideoHolder.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Holders are released before super.onDestroy dismisses dialogs and pops the screen, and
        // PlayerLive is released last.
        mTopFloatHolder.onDestroy();
        mTopFloatHolder.dismissPopMore();
        mDocHolder.release();
        mVideoHolder.onDestroy();
        super.onDestroy();
        PlayerLive.getIns().release();
    }

    @Override
    protected void showLoadingView(boolean isShow) {
        linLoadView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        linLoadPro.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void joinLoading() {
        tvReconnect.setVisibility(View.GONE);
        showLoadingView(true);
    }

    @Override
    protected void showLinLoadPbView(int netType, boolean isShow) {
        // 5 is ConnectionReceiver.NET_NONE: with no network, the reconnect text replaces the
        // progress overlay.
        if (netType == 5) {
            showReconnectText(netType);
            return;
        }
        linLoadView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        linLoadPro.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReconnectText(int newStatus) {
        // Every status other than no network is shown as the mobile network text.
        tvReconnect.setText(newStatus == 5 ? R.string.live_net_disconnected : R.string.live_net_mobile);
        tvReconnect.setVisibility(View.VISIBLE);
        linLoadView.setVisibility(View.VISIBLE);
        linLoadPro.setVisibility(View.GONE);
    }

    @Override
    protected void showReconnectView(boolean isShow) {
        tvReconnect.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The overlay is hidden only when the progress bar is not showing, so hiding the text does
        // not end a loading in progress.
        if (!isShow && linLoadPro.getVisibility() != View.VISIBLE) {
            linLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateTitle(String title) {
        // The title's length limit depends on the current orientation.
        mTopFloatHolder.updateTitle(title, GenseeUtils.isLandscape(this)
                ? LiveTopFloatHolder.TITLE_MAX_LAND : LiveTopFloatHolder.TITLE_MAX_OR);
    }

    @Override
    protected void receiveState(int newState) {
        mTopFloatHolder.receiveState(newState);
    }

    @Override
    protected void onRoomJoinSuccess() {
        mVideoHolder.onRoomJoinSuccess();
        mDocHolder.onRoomJoinSuccess();
        mTopFloatHolder.layoutRestore();
        // Tabs are refreshed only in the portrait split; in full screen, updateTabs would show
        // chat or Q&A over the full screen layout.
        if ((mTopFloatHolder.getUIMode() & TopFloatHolder.UI_FULLSCREEN) != TopFloatHolder.UI_FULLSCREEN) {
            updateTabs();
        }
    }

    @Override
    protected void onRoomReconnect() {
        super.onRoomReconnect();
        mVideoHolder.onRoomReconnect();
        mDocHolder.onRoomReconnect();
    }

    @Override
    protected void onVideoStart() {
        mVideoHolder.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        mVideoHolder.onVideoEnd();
    }

    @Override
    public void audioOpenUI() {
        mTopFloatHolder.onAudioMicOpen();
    }

    @Override
    public void audioCloseUI() {
        mTopFloatHolder.onAudioMicClose();
    }

    @Override
    public void onAudioMicInvite(boolean isMicOn) {
        mTopFloatHolder.onAudioMicInvite(isMicOn);
    }

    @Override
    public void videoOpenUI() {
        mLocalVideoHolder.onVideoCameraOpen();
    }

    @Override
    public void videoCloseUI() {
        mLocalVideoHolder.onVideoCameraClose();
    }

    @Override
    public void onVideoCameraInvite(boolean isOnVideo) {
        mLocalVideoHolder.onVideoCameraInvite(isOnVideo);
    }

    @Override
    public void showRewardBtn(boolean isShow) {
        mVideoHolder.showRewardBtn(isShow);
        mDocHolder.showRewardBtn(isShow);
    }

    @Override
    protected void hideRewardPanel() {
        rewardHolder.show(false);
    }

    @Override
    protected void addTipDanma(String account, long money) {
        // money is in hundredths: 1250 becomes 12.5 in the live_tip_yuan format.
        mDanmaku.addDanmaku(account + getString(R.string.gs_tip_tiped) + getString(R.string.live_tip_yuan, money / 100.0),
                false, (byte) 1);
    }

    @Override
    protected void exit() {
        // Leaves the room, when a player exists, before the base class exits.
        if (getmPlayer() != null) {
            getmPlayer().leave();
        }
        super.exit();
    }
}
