/*
 * Abstract watch screen that initialises the PlayerLive singleton from an InitParam extra, takes
 * the player and chat from it, and turns room events into UI actions through a Handler keyed by
 * message codes. Joining starts only after a network check: on Wi-Fi it joins at once, with no
 * network it shows an error, and on mobile data it asks the user first. The join result sets
 * bJoinSuccess, which decides whether back asks for confirmation and whether pause and resume call
 * audioSet. A successful join also registers the app receivers. Subclasses supply the layout,
 * views, loading and reconnect UI, and override the empty hooks.
 */
package com.gensee.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gensee.core.PlayerLive;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.media.IVideoIndication;
import com.gensee.player.Player;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.ui.holder.RewardHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.view.GSDocViewGx;

import java.util.ArrayList;

/**
 * 观看界面基类
 */
public abstract class BaseWatchActivity extends BaseLiveActivity implements
        ConnectionReceiver.OnNetSwitchListener {

    /**
     * 直播未开始
     */
    public static final int LIVE_STATUS_NOT_START = 0;
    /**
     * 直播中
     */
    public static final int LIVE_STATUS_ING = 1;
    /**
     * 直播暂停
     */
    public static final int LIVE_STATUS_PAUSE = 2;
    /**
     * 直播结束
     */
    public static final int LIVE_STATUS_END = 3;

    //播放视频
    public static final int STATUS_ON_VIDEO = 1001;

    /**
     * Holds one of the LIVE_STATUS_* values. Message 8 sets it, and a reconnect resets it to
     * LIVE_STATUS_NOT_START.
     */
    protected int live_status;
    /**
     * True only after onRoomJoin sees a success. It is cleared at the start of each join result
     * and when the player is released.
     */
    private boolean bJoinSuccess;
    private ArrayList<IdcWhiteHolder.FastIdc> idcList;
    private Handler mHandler;

    public int getLiveStatus() {
        return live_status;
    }

    public boolean isLiveStart() {
        return live_status != LIVE_STATUS_NOT_START;
    }

    protected RewardHolder rewardHolder;

    protected abstract int getContentViewResId();

    protected abstract void showLoadingView(boolean isShow);

    protected abstract void findViews(Bundle savedInstanceState);

    public void setRewardHolder(RewardHolder rewardHolder) {
        this.rewardHolder = rewardHolder;
    }

    public RewardHolder getRewardHolder() {
        return rewardHolder;
    }

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    private Player mPlayer;

    public Player getmPlayer() {
        return mPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews runs. PlayerLive.init must run before getmPlayer
        // and getChatImpl so they return the objects for this session.
        setContentView(getContentViewResId());
        InitParam  param = null;
        if(getIntent() != null){
            // If there is no intent, param stays null and is passed to init unchanged.
            param = (InitParam) getIntent().getSerializableExtra("GS_INIT_PARAM");
        }
        PlayerLive.getIns().init(this,param);
        mPlayer = PlayerLive.getIns().getmPlayer();
        chatImpl = PlayerLive.getIns().getChatImpl();
        findViews(savedInstanceState);

        // Created in onCreate on the main thread, so handleMessage runs on the UI thread. Codes: 1
        // error, 2 join result, 3 reconnect, 10 leave, 7 title, 11 volume, 8 live status, 12
        // loading, 5 and 6 video start and end, 15 mic invite.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        onError((int) msg.obj);
                        break;
                    case 2:
                        // The reconnect view is hidden before the join result is interpreted.
                        onRoomJoinStatus();
                        onRoomJoin((Integer) msg.obj);
                        break;
                    case 3:
                        onRoomReconnect();
                        break;
                    case 10:
                        onRoomLeave((Integer) msg.obj);
                        break;
                    case 7:
                        updateTitle((String) msg.obj);
                        break;
                    case 11:
                        adjustReceiverUI((Float) msg.obj);
                        break;
                    case 8:
                        // The field is stored before receiveState runs, so an override that calls
                        // getLiveStatus sees the new value.
                        live_status = (int) msg.obj;
                        receiveState((int) msg.obj);
                        break;
                    case 12:
                        // A start request does not show the loading view while the live is paused.
                        // A stop request always hides it.
                        boolean isStart = (boolean) msg.obj;
                        if (isStart) {
                            if (live_status != LIVE_STATUS_PAUSE) {
                                showLoadingView(true);
                            }
                        } else {
                            showLoadingView(false);
                        }
                        break;
                    case 5:
                        onVideoStart();
                        break;
                    case 6:
                        onVideoOver();
                        break;
                    case 15:
                        // When the "isOpen" flag is false, any dialog still showing is closed and
                        // the mic is turned off. When it is true, the user is asked whether to
                        // open the mic.
                        Bundle data = (Bundle) msg.obj;
                        boolean isAccept = data.getBoolean("isOpen");
                        if (!isAccept) {
                            if (null != customDialog && customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                            PlayerLive.getIns().micControl(false);
                        } else {
                            acceptInviteMic();
                        }
                        break;
                }
            }
        };
        // The handler is registered before joinCheckNetwork, so messages produced by the join are
        // delivered here.
        PlayerLive.getIns().setRoomHandler(mHandler);
        joinCheckNetwork();


    }


    /**
     * The result of the join arrives later as message 2 and is handled by onRoomJoin.
     */
    private void join() {
        GenseeLog.i(TAG, "start playerJoin");
        joinLoading();
        PlayerLive.getIns().playerJoin();
    }

    protected void joinLoading() {

    }

    protected void joinCheckNetwork() {
        // Joining is attempted only when PlayerLive reports S_IDLE; otherwise it returns without
        // joining or prompting.
        if (PlayerLive.getIns().getLiveStatus() != PlayerLive.S_IDLE) {
            GenseeLog
                    .e(TAG, "joinCheckNetwork getLiveStatus() != PlayerLive.S_IDLE return!");
            return;
        }
        // The type is kept in netStatus so onSwitchMobile can ignore broadcasts that report the
        // same type again.
        netStatus = ConnectionReceiver.getNetType(this);
        if (netStatus == ConnectionReceiver.NET_WIFI) {// wifi
            join();
        } else if (netStatus == ConnectionReceiver.NET_NONE) {// unknow
            showErrDialog(getString(ResManager.getStringId("gs_net_no_network")),
                    getString(ResManager.getStringId("gs_i_known")));
        } else {// mobile
            // On mobile data the join waits until the user presses the dialog's confirm button.
            showDialogByNet(getNetTip(netStatus), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    join();
                }
            });
        }
    }

    @Override
    public void onSwitchMobile(final int newStatus) {
        GenseeLog.d(TAG, "onSwitchMobile newStatus:" + newStatus + ",netStatus:"
                + netStatus);
        if (newStatus == netStatus) {
            return;
        }
        netStatus = newStatus;

        if (newStatus == ConnectionReceiver.NET_WIFI) {// wifi
            showReconnectView(false);
        } else if (newStatus == ConnectionReceiver.NET_NONE) {// unknow
            showReconnectText(newStatus);
        } else {// mobile
            if (!isLiveStart()) {
                showReconnectText(newStatus);
            }
            showDialogByNet(getNetTip(newStatus), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    protected abstract void showReconnectText(int newStatus);

    protected abstract void showReconnectView(boolean isShow);

    @Override
    public void onBackPressed() {
        // Before a successful join, back leaves at once. After it, the user must confirm, and exit
        // then finishes the activity and shows the inherited relExit view.
        if (!bJoinSuccess) {
            super.onBackPressed();
        } else {
            String sTip = getString(ResManager.getStringId("gs_exit_webcast"));
            showDialog("", sTip,
                    getString(ResManager.getStringId("gs_cancel")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    getString(ResManager.getStringId("gs_exit")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exit();
                            relExit.setVisibility(View.VISIBLE);
                        }
                    }, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped and the room no longer reports to this screen. The player
        // is released before super.onDestroy, whose receiver cleanup is then a no-op.
        mHandler.removeCallbacksAndMessages(null);
        PlayerLive.getIns().setRoomHandler(null);
        unRegisterReceiver();
        stopLogService();
        releasePlayer();
        super.onDestroy();
    }

    /**
     * leave is called before release. Both calls are skipped if no player was obtained.
     */
    private void releasePlayer() {
        if (null != mPlayer) {
            mPlayer.leave();
            mPlayer.release(this);
            bJoinSuccess = false;
        }
    }

    private void acceptInviteMic() {
        String tip = getString(ResManager
                .getStringId("gs_reminder_open_mic"));
        showDialog("", tip,
                getString(ResManager.getStringId("gs_accept_mic_refuse")),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PlayerLive.getIns().micControl(false);
                    }
                },
                getString(ResManager
                        .getStringId("gs_accept_mic_open")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PlayerLive.getIns().micControl(true);
                    }
                }, null);
    }

    /**
     * id 0 means success, id 1 means nothing is shown, and any other value is a string resource to
     * display. For example, result 6 leaves id at 0 and sets the PlayerLive status to 3. Result 7
     * sets id to 1, so no dialog appears. Result 20 falls to the default case and shows the
     * default text with "[错误码:20]" appended.
     */
    private void onRoomJoin(int result) {
        int id = 0;
        bJoinSuccess = false;
        switch (result) {
            case 6:
                break;
            case 7:
                // 1 marks a result that needs no further handling
                id = 1;
                break;
            case 8:
                id = ResManager.getStringId("gs_net_disconnect");
                break;
            case 9: // 进入房间超时
                id = ResManager.getStringId("gs_join_webcast_timeout");
                break;
            case 11: // 时间还没开始
                receiveState(LIVE_STATUS_NOT_START);
                id = ResManager.getStringId("gs_join_webcast_err_too_early");
                break;
            case 12: // 没有访问权限
                id = ResManager.getStringId("gs_join_webcast_err_license");
                break;
            case 16: // rejoin
                id = ResManager.getStringId("gs_join_error_rejoin");
                break;
            default: // 其他未知错误
                id = ResManager.getStringId("gs_join_error_default");
                break;
        }
        if (id == 0) {
            PlayerLive.getIns().setLiveStatus(result == 6 ? 3 : 1);
            // the network lines the room offers, for the line switch
            idcList = PlayerLive.getIns().getIdcList();
            bJoinSuccess = true;
            showLoadingView(false);
            onRoomJoinSuccess();
            // The receivers are registered only after a successful join. onRoomLeave and onDestroy
            // unregister them.
            registerAppReceiver();
        } else if (id != 1) {
            String sTip = getString(id);
            // Only the generic message gets the retry hint and the raw result code, because the
            // specific messages already name their cause.
            if (id == ResManager.getStringId("gs_join_error_default")) {
                sTip += "，请稍后重新加入[错误码:" + result + "]";
            }
            showErrDialog(sTip, getString(ResManager.getStringId("gs_i_known")));
        }

    }

    protected void onRoomJoinSuccess() {
    }

    protected void onRoomJoinStatus() {
        showReconnectView(false);
    }

    public void onError(final int errorCode) {
        // The work is posted with runOnUiThread, so onError can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errStr;
                if (errorCode == -108) {
                    errStr = getString(ResManager
                            .getStringId("gs_join_webcast_err_third_auth"));
                } else {
                    errStr = getErrStr(errorCode);
                }

                showErrDialog(errStr,
                        getString(ResManager.getStringId("gs_i_known")));
            }
        });
    }

    /**
     * Result 1 is an ordinary leave: it hides relExit and finishes. Otherwise the code picks a
     * reason: 2 means ejected, 4 means closed and also moves the UI to the end state, 14 means
     * logged in elsewhere, and any other value shows the unknown-reason text. The receivers are
     * unregistered before the dialog appears.
     */
    private void onRoomLeave(int result) {
        if (result == 1) {
            relExit.setVisibility(View.GONE);
            exit();
        } else {
            int id;
            String sTip = getString(ResManager.getStringId("gs_i_known"));
            if (result == 2) {// 踢出
                id = ResManager.getStringId("gs_leave_err_eject_tip");
            } else if (result == 4) {
                receiveState(LIVE_STATUS_END);
                id = ResManager.getStringId("gs_leave_err_close_tip");
            } else if (result == 14) {
                id = ResManager.getStringId("gs_leave_other_place_login");
            } else if (result == 5) {
                id = ResManager.getStringId("gs_leave_unknow_reason");
            } else {
                id = ResManager.getStringId("gs_leave_unknow_reason");
            }
            unRegisterReceiver();
            showErrDialog(getString(id), sTip);
        }
    }

    protected void exit() {
        finish();
    }

    /**
     * Only results whose message type is "tip" are acted on. A chat line is added when chatImpl
     * exists, and the danmaku hook is then called with the name and total.
     */
    public void onRedBagTip(RewardResult rewardResult) {
        GenseeLog.i(TAG, "onRedBagTip rewardResult:" + rewardResult);

        if (rewardResult == null) {
            return;
        }
        if ("tip".equals(rewardResult.getMsgType())) {
            String msg = rewardResult.getName() + getString(ResManager.getStringId("gs_tip_tiped"));
            if (chatImpl != null) {
                ((PlayerChatImpl)chatImpl).addTipMessage(msg);
            }
            addTipDanma(rewardResult.getName(), rewardResult.getTotal());
        }
    }

    /**
     * The loading stop is posted to the UI thread first. A null payInfo then shows a
     * server-failure message and returns.
     */
    public void onGotoPay(PayInfo payInfo) {
        GenseeLog.i(TAG, "onGotoPay payInfo:" + payInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });
        if (payInfo == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCancelErrMsg(getString(ResManager
                                    .getStringId("gs_tip_server_fail")),
                            getString(ResManager
                                    .getStringId("gs_i_known")));
                }
            });
            return;
        }
        payInfo.getOrderInfo();

    }

    /**
     * Loading starts even when there is no player. The Reward carries the amount with a fixed
     * comment and description, and info is only written to the log.
     */
    public void startAliPay(int money, String info) {
        startLoading();
        if (mPlayer != null) {
            GenseeLog.i(TAG, "startAliPay money:" + money + ",info:" + info);
            Reward reward = new Reward();
            reward.setMoney(money);
            reward.setComment("congratulation");
            reward.setDesc("goodluck");
            mPlayer.reward(reward);
        }
    }

    /**
     * 添加打赏弹幕
     *
     * @param account 用户账号
     * @param money   打赏金额
     */
    protected void addTipDanma(String account, long money) {
    }

    /**
     * 设置播放视频界面对象
     *
     * @param videoView 视频界面对象
     */
    public void setVideoView(IVideoIndication videoView) {
        if (mPlayer != null) {
            mPlayer.setGSVideoView(videoView);
        }
    }

    /**
     * 设置文档界面对象
     *
     * @param docViewGx 文档对象
     */
    public void setDocView(GSDocViewGx docViewGx) {
        if (mPlayer != null) {
            mPlayer.setGSDocViewGx(docViewGx);
        }
    }


    public void closeMic(boolean accept) {
        PlayerLive.getIns().micControl(accept);
    }

    @Override
    protected void onPause() {
        // audioSet receives true on pause and false on resume, but only when a player exists and
        // the join succeeded.
        if (mPlayer != null && bJoinSuccess) {
            mPlayer.audioSet(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mPlayer != null && bJoinSuccess) {
            mPlayer.audioSet(false);
        }
        super.onResume();
    }

    public void showLinLoadPbView(boolean isShow) {
        // The call passes the last network type recorded by joinCheckNetwork or onSwitchMobile.
        showLinLoadPbView(netStatus, isShow);
    }

    protected void showLinLoadPbView(int isWifi, boolean isShow) {
    }

    public boolean isNoNet() {
        return netStatus == ConnectionReceiver.NET_NONE;
    }

    protected void receiveState(int newState) {
    }

    protected void adjustReceiverUI(Float volume) {

    }

    protected void onRoomReconnect() {
        // Resetting to LIVE_STATUS_NOT_START makes isLiveStart false. A later switch to mobile
        // data will therefore show the reconnect text again.
        live_status = LIVE_STATUS_NOT_START;
        showLinLoadPbView(true);
    }

    protected void onVideoStart() {

    }

    protected void onVideoOver() {

    }

    protected abstract void updateTitle(String title);

    protected void hideRewardPanel() {
    }

    public void audioOpenUI() {
    }

    public void audioCloseUI() {
    }

    public void onAudioMicInvite(boolean isMicOn) {
    }

    public void onVideoCameraInvite(boolean isOnVideo) {
    }

    public void videoOpenUI() {
    }

    public void videoCloseUI() {
    }

    public void showRewardBtn(boolean isShow) {
    }

}
