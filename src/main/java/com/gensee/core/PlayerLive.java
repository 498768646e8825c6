/*
 * Singleton bridge between the SDK Player and the watch screen. init builds a fresh Player with
 * chat, QA and vote handlers; playerJoin wires those handlers and joins with this object as the
 * play listener; release drops the screen-side references. Room callbacks reach the screen three
 * ways: numbered messages on the room handler, direct calls to registered listeners, and
 * BaseWatchActivity methods posted to the main thread. liveStatus guards joining: only S_IDLE may
 * join, and the status returns to S_IDLE on a join result other than 6 or on release.
 */
package com.gensee.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.player.OnChatListener;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.view.beauty.GSLocalVideoView;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;

/**
 * 直播播放器封装：把房间回调转成 BaseWatchActivity 的 handler 消息和各 holder 的监听回调
 */
public class PlayerLive implements OnPlayListener {
    private static final String TAG = "PlayerLive";
    public static final int S_IDLE = 1;
    public static final int S_JOINING = 2;

    private static PlayerLive ins;

    private Player mPlayer;
    private InitParam initParam;
    private BaseWatchActivity activity;
    private Handler roomHandler;
    /**
     * Bound to the main looper, so runOnUi tasks touch views on the UI thread whatever thread the
     * Player calls back on.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int liveStatus = S_IDLE;
    private boolean isReconnecting;
    private boolean isVideoCameraOpen;
    /**
     * Set by the room's mic and camera invites, and cleared when the user answers through
     * micControl or cameraControl or through the restore methods.
     */
    private boolean isMicInvite;
    private boolean isCameraInvite;

    private AbsChatImpl chatImpl;
    private QaImpl qaImpl;
    private VoteImpl voteImpl;
    private GSLocalVideoView localVideoView;

    private OnLocalVideoListener onLocalVideoListener;
    private OnAudioVideoListener onAudioVideoListener;
    private OnDocListener onDocListener;
    private OnRoomHandupListener onRoomHandupListener;

    /**
     * Created lazily under the class lock, so all callers share one instance.
     */
    public static synchronized PlayerLive getIns() {
        if (ins == null) {
            ins = new PlayerLive();
        }
        return ins;
    }

    /** 每次进入直播间重新创建播放器与聊天、问答、投票对象 */
    public void init(BaseWatchActivity activity, InitParam param) {
        this.activity = activity;
        this.initParam = param;
        mPlayer = new Player();
        // The view set earlier by setLocalTextureVideoView carries over to the new Player; after
        // release it is null.
        mPlayer.setLocalVideoView(localVideoView);
        chatImpl = new PlayerChatImpl();
        qaImpl = new QaImpl();
        voteImpl = new VoteImpl();
        // Resets the join state, so a screen reopened after a failed or finished session can join
        // again.
        liveStatus = S_IDLE;
        isReconnecting = false;
        isVideoCameraOpen = false;
        isMicInvite = false;
        isCameraInvite = false;
    }

    public Player getmPlayer() {
        return mPlayer;
    }

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    public QaImpl getQaImpl() {
        return qaImpl;
    }

    public VoteImpl getVoteImpl() {
        return voteImpl;
    }

    public void setRoomHandler(Handler handler) {
        this.roomHandler = handler;
    }

    public void playerJoin() {
        // Ignored before init, or while a join is underway or done. The status stays S_JOINING
        // until onJoin reports a result other than 6, release runs, or setLiveStatus changes it.
        if (mPlayer == null || liveStatus != S_IDLE) {
            GenseeLog.w(TAG, "playerJoin ignored, status:" + liveStatus);
            return;
        }
        // Marked before join so a second tap while the call runs is rejected.
        liveStatus = S_JOINING;
        mPlayer.setOnQaListener(qaImpl);
        mPlayer.setOnVoteListener(voteImpl);
        // Chat is attached only when the chat handler implements OnChatListener.
        if (chatImpl instanceof OnChatListener) {
            mPlayer.setOnChatListener((OnChatListener) chatImpl);
        }
        mPlayer.join(activity, initParam, this);
    }

    /** 离开房间后调用：释放监听，状态回到 S_IDLE */
    public void release() {
        // mPlayer and the chat, QA and vote objects are kept; the next init replaces them. Mic and
        // camera invite flags are not touched here.
        roomHandler = null;
        activity = null;
        onLocalVideoListener = null;
        onAudioVideoListener = null;
        onDocListener = null;
        onRoomHandupListener = null;
        localVideoView = null;
        liveStatus = S_IDLE;
        isReconnecting = false;
        isVideoCameraOpen = false;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int status) {
        this.liveStatus = status;
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }

    public UserInfo getSelf() {
        // Null until init creates a Player.
        return mPlayer == null ? null : mPlayer.getSelf();
    }

    // ---------------------------------------------------------------- room actions

    public void roomHandlUp(boolean isHandup) {
        if (mPlayer != null) {
            mPlayer.handUp(isHandup);
        }
    }

    public void switchQuality(boolean isHD) {
        if (mPlayer != null) {
            mPlayer.switchQuality(isHD);
        }
    }

    public void setVideoClose(boolean isClose) {
        if (mPlayer != null) {
            mPlayer.setVideoClosed(isClose);
        }
    }

    public void voteSubmit(VotePlayerGroup group) {
        if (mPlayer != null) {
            mPlayer.voteSubmit(group);
        }
    }

    public void sendQaMsg(QaImpl qa, String msg) {
        if (mPlayer != null) {
            mPlayer.question(msg);
        }
    }

    public void micControl(boolean isOpen) {
        if (mPlayer != null) {
            mPlayer.openMic(isOpen);
        }
        // The pending invite is cleared even without a Player, so the prompt counts as answered.
        isMicInvite = false;
    }

    public void acceptOpenMic(boolean isOpen) {
        micControl(isOpen);
    }

    public void cameraControl(boolean isOpen) {
        if (mPlayer != null) {
            mPlayer.openCamera(isOpen);
        }
        isCameraInvite = false;
    }

    public void acceptOpenCamera(boolean isOpen) {
        cameraControl(isOpen);
    }

    public void restoreAudioMicInvite() {
        isMicInvite = false;
    }

    public void restoreVideoCameraInvite() {
        isCameraInvite = false;
    }

    public boolean isVideoCameraOpen() {
        return isVideoCameraOpen;
    }

    public void setLocalTextureVideoView(GSLocalVideoView view) {
        // Stored as well as passed on, so a Player made by a later init picks it up.
        this.localVideoView = view;
        if (mPlayer != null) {
            mPlayer.setLocalVideoView(view);
        }
    }

    public GSLocalVideoView getLocalTextureVideoView() {
        return localVideoView;
    }

    /** 房间提供的网络线路 */
    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        ArrayList<IdcWhiteHolder.FastIdc> list = new ArrayList<IdcWhiteHolder.FastIdc>();
        if (mPlayer != null) {
            // Each entry is split at its first colon into FastIdc's two arguments: "a:b:c" gives
            // "a" and "b:c".
            for (String idc : mPlayer.getIdcs()) {
                int i = idc.indexOf(':');
                list.add(new IdcWhiteHolder.FastIdc(idc.substring(0, i), idc.substring(i + 1)));
            }
        }
        return list;
    }

    public void setIdc(String id) {
        if (mPlayer != null) {
            mPlayer.setIdc(id);
        }
    }

    public String getCurIdc() {
        // An empty string rather than null when no Player exists.
        return mPlayer == null ? "" : mPlayer.getCurIdc();
    }

    // ---------------------------------------------------------------- room flags

    public boolean isShowHand() {
        // Every feature check is false until init has created a Player.
        return mPlayer != null && mPlayer.hasFeature("hand");
    }

    public boolean isShowDoc() {
        return mPlayer != null && mPlayer.hasFeature("doc");
    }

    public boolean isShowPIP() {
        return mPlayer != null && mPlayer.hasFeature("pip");
    }

    public boolean isShownetSwitch() {
        return mPlayer != null && mPlayer.hasFeature("idc");
    }

    public boolean isShowFixMoneyPanel() {
        return mPlayer != null && mPlayer.hasFeature("fixmoney");
    }

    public boolean isShowReward() {
        return mPlayer != null && mPlayer.hasFeature("reward");
    }

    // ---------------------------------------------------------------- listeners

    public void setOnLocalVideoListener(OnLocalVideoListener l) {
        this.onLocalVideoListener = l;
    }

    public void setOnAudioVideoListener(OnAudioVideoListener l) {
        this.onAudioVideoListener = l;
    }

    public void setOnDocListener(OnDocListener l) {
        this.onDocListener = l;
    }

    public void setOnRoomHandupListener(OnRoomHandupListener l) {
        this.onRoomHandupListener = l;
    }

    public interface OnLocalVideoListener {
        void onLocalVideoOpen();

        void onLocalVideoClose();
    }

    public interface OnAudioVideoListener {
        void onReceiverAudio();

        void onReceiverVideo();

        void onCaching(boolean isCaching);
    }

    public interface OnDocListener {
        void onPageSize(int docId, int width, int height);

        void onDocSwitch(int docType, String docName);
    }

    public interface OnRoomHandupListener {
        void onRoomHandup(boolean isHandup);
    }

    // ---------------------------------------------------------------- room callbacks

    private void sendRoomMsg(int what, Object obj) {
        // The field is read once, so a release on another thread between the check and the send
        // cannot null it mid-call.
        Handler h = roomHandler;
        if (h != null) {
            // The room handler receives the code as what and the value as obj.
            h.sendMessage(h.obtainMessage(what, obj));
        }
    }

    private void runOnUi(Runnable r) {
        uiHandler.post(r);
    }

    @Override
    public void onJoin(int result) {
        GenseeLog.i(TAG, "onJoin result:" + result);
        // A join result ends any reconnect in progress.
        isReconnecting = false;
        // Any result other than 6 frees the status so playerJoin can run again; with 6 it stays
        // S_JOINING.
        if (result != 6) {
            liveStatus = S_IDLE;
        }
        sendRoomMsg(2, result);
        // The reward button is shown only for result 6 and only when the room has the reward
        // feature. The activity is checked on the UI thread because release may have cleared it by
        // then.
        if (result == 6 && isShowReward()) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.showRewardBtn(true);
                    }
                }
            });
        }
    }

    @Override
    public void onReconnecting() {
        // Cleared again by the next onJoin.
        isReconnecting = true;
        sendRoomMsg(3, null);
    }

    @Override
    public void onLeave(int reason) {
        // Leave, subject, live status and video begin and end are forwarded only as room handler
        // codes 10, 7, 8, 5 and 6.
        sendRoomMsg(10, reason);
    }

    @Override
    public void onSubject(String subject) {
        sendRoomMsg(7, subject);
    }

    @Override
    public void onLiveStatus(int status) {
        sendRoomMsg(8, status);
    }

    @Override
    public void onVideoBegin() {
        sendRoomMsg(5, null);
    }

    @Override
    public void onVideoEnd() {
        sendRoomMsg(6, null);
    }

    @Override
    public void onReceiveAudio() {
        // Audio, video and document listeners are called on the callback's own thread, not posted
        // to the UI thread.
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverAudio();
        }
    }

    @Override
    public void onReceiveVideo() {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    @Override
    public void onCaching(boolean isCaching) {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onCaching(isCaching);
        }
        // Caching goes both to the listener and to the room handler as code 12.
        sendRoomMsg(12, isCaching);
    }

    @Override
    public void onDocPageSize(int docId, int width, int height) {
        if (onDocListener != null) {
            onDocListener.onPageSize(docId, width, height);
        }
    }

    @Override
    public void onDocSwitch(int docType, String docName) {
        if (onDocListener != null) {
            onDocListener.onDocSwitch(docType, docName);
        }
    }

    @Override
    public void onHandup(final boolean isHandup) {
        // Posted to the main thread. The listener is read when the task runs, so a listener
        // cleared by release in between is skipped.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (onRoomHandupListener != null) {
                    onRoomHandupListener.onRoomHandup(isHandup);
                }
            }
        });
    }

    @Override
    public void onMicInvite(boolean isOpen) {
        // The flag is set before the message is sent, so it is already in place when the handler
        // sees code 15; the Bundle carries the choice under isOpen.
        isMicInvite = isOpen;
        Bundle data = new Bundle();
        data.putBoolean("isOpen", isOpen);
        sendRoomMsg(15, data);
    }

    @Override
    public void onMicOpen() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.audioOpenUI();
                }
            }
        });
    }

    @Override
    public void onMicClose() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.audioCloseUI();
                }
            }
        });
    }

    @Override
    public void onCameraInvite(final boolean isOpen) {
        // Camera invites, unlike mic invites, go straight to the activity on the UI thread rather
        // than through the room handler.
        isCameraInvite = isOpen;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.onVideoCameraInvite(isOpen);
                }
            }
        });
    }

    @Override
    public void onCameraOpen() {
        // The flag is updated before any listener runs, so isVideoCameraOpen already reflects the
        // change inside them.
        isVideoCameraOpen = true;
        if (onLocalVideoListener != null) {
            onLocalVideoListener.onLocalVideoOpen();
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.videoOpenUI();
                }
            }
        });
    }

    @Override
    public void onCameraClose() {
        // Cleared before the listener and UI update, mirroring onCameraOpen.
        isVideoCameraOpen = false;
        if (onLocalVideoListener != null) {
            onLocalVideoListener.onLocalVideoClose();
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.videoCloseUI();
                }
            }
        });
    }

    @Override
    public void onPayInfo(PayInfo payInfo) {
        // Called directly, not posted to the UI thread, unlike most activity calls here.
        if (activity != null) {
            activity.onGotoPay(payInfo);
        }
    }

    @Override
    public void onRewardResult(final RewardResult result) {
        // The reward result is shown by the activity on the main thread, if one is still attached.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.onRedBagTip(result);
                }
            }
        });
    }

    @Override
    public void onError(int errCode) {
        // Errors go to the room handler as code 1.
        sendRoomMsg(1, errCode);
    }
}
