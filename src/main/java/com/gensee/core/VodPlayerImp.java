/*
 * Fetches an on-demand recording through VodSite, plays it with a VODPlayer and forwards the
 * player's callbacks to optional UI listeners. initVod asks VodSite for the recording, onVodObject
 * stores its id, and playVod starts playback with that id. Playback state is kept in
 * vodPlayerStatus, which is updated only by player callbacks (onInit, onPlayPause, onPlayResume,
 * onPlayStop); pause, seekTo and selectVodChapter read it to decide between acting on the player
 * and restarting through replyPlayer. A pending seek or a state saved by onRestoreInstanceState is
 * applied when onInit arrives.
 */
package com.gensee.core;

import android.content.Context;
import android.os.Bundle;

import com.gensee.common.GenseeConfig;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.GSOLPlayer;
import com.gensee.media.PlaySpeed;
import com.gensee.media.VODPlayer;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodMr;
import com.gensee.vod.VodSite;

import java.util.List;

public class VodPlayerImp implements VodSite.OnVodListener, GSOLPlayer.OnOLPlayListener {
    private static final String TAG = "VodPlayerImp";
    // 文档操作层
    private GSDocViewGx mGsDocView;
    // 视频操作层
    private GSVideoView mGsVideoView;
    /**
     * True from playVod until a stop that does not loop; a stopped player is restarted by pause,
     * seekTo or selectVodChapter only while this is false.
     */
    private boolean bOnPlaying = false;
    private VodSite vodSite;
    private InitParam mInitParam;
    /**
     * Empty until onVodObject supplies the id, so playVod or getQatHistory before that sees an
     * empty id.
     */
    private String sCurrentVodId = "";
    // 播放类
    private VODPlayer mVodPlayer;
    private static final int VOD_PLAY = 0;
    private static final int VOD_PAUSE = 1;
    private static final int VOD_STOP = 2;
    /**
     * Starts as VOD_PLAY before any callback, so pause() before onInit calls mVodPlayer.pause().
     */
    private int vodPlayerStatus = VOD_PLAY;
    /**
     * Target time for the next onInit; only applied there when it is above 0 and no saved state is
     * pending.
     */
    private int nSeekToTime = 0;
    /**
     * Last position reported by onSeek, not the live playback position; used by onError and
     * onSaveInstanceState.
     */
    private int prePosition = 0;
    private OnVodInfoListener mOnVodInfoListener;
    private OnVodPlayerBarListener mOnVodPlayerBarListener;
    private OnVodVideoListener mOnVodVideoListener;
    private OnVodDocListener mOnVodDocListener;
    private OnVodQaHistoryListener mOnVodQaHistoryListener;
    private OnVodChatListener mOnVodChatListener;
    private OnVodChapterListener onVodChapterListener;
    /**
     * Set only by onStop, so onResume resumes only a pause that onStop itself made; cleared when
     * the player reports a resume.
     */
    private boolean isAutoPlaying = false;
    private PlaySpeed mCurPlaySpeed = PlaySpeed.SPEED_NORMAL;
    /**
     * Set by onRestoreInstanceState and consumed once by the next onInit.
     */
    private boolean bSaveVodStatus = false;
    private int nSaveVodPlayerStatus = VOD_PLAY;
    private int nSavePrePosition = 0;
    private boolean isVideoStart = false;


    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String VOD_SAVE_PLAY_STATUS = "VOD_SAVE_PLAYER_STATUS";
    public static final String VOD_SAVE_PLAY_POSITION = "VOD_SAVE_PLAY_POSITION";
    public static final String VOD_SAVE_PLAY_SPEED_RATE = "VOD_SAVE_PLAY_SPEED_RATE";

    public interface OnVodInfoListener {
        Context getContext();

        void onInitVodSuccess();

        void onVodInitPlayer();

        void onVodErr(final int err);

        void onVodSubject(String subject);
    }

    public interface OnVodPlayerBarListener {
        void onVodPlayPause();

        void onVodPlayResume();

        void onVodPlayStop();

        void onVodPlayerError(int errCode);

        void onVodPlayerSpeedRate(PlaySpeed playSpeed);

        void onVodPlayPosition(int position);

        void onVodPlayInit(int duration);

        void onVodPlayerSeek(int position);
    }

    public interface OnVodVideoListener {
        void onVideoStart();

        void onVodInitPlayer();
    }

    public interface OnVodDocListener {
        void onVodDocPageSize(int position, int width, int height);
    }

    public interface OnVodQaHistoryListener {
        void onVodQaHistory(List<QAMsg> qaMsgs, int pageIndex, boolean more);
    }

    public interface OnVodChatListener {
        void onVodChatMsg(List<ChatMsg> chatMsgs);
    }

    public interface OnVodChapterListener {
        void onVodChapterData(List<DocInfo> chapterInfos);

        void onVodChapterPosition(int nPosition);
    }

    public void setOnVodChapterListener(OnVodChapterListener onVodChapterListener) {
        this.onVodChapterListener = onVodChapterListener;
    }

    public void setOnVodVideoListener(OnVodVideoListener onVodVideoListener) {
        this.mOnVodVideoListener = onVodVideoListener;
    }

    public void setOnVodDocListener(OnVodDocListener onVodDocListener) {
        this.mOnVodDocListener = onVodDocListener;
    }

    public void setOnVodQaHistoryListener(OnVodQaHistoryListener onVodQaHistoryListener) {
        this.mOnVodQaHistoryListener = onVodQaHistoryListener;
    }

    public void setOnVodChatListener(OnVodChatListener onVodChatListener) {
        this.mOnVodChatListener = onVodChatListener;
    }

    public void setOnVodPlayerBarListener(OnVodPlayerBarListener onVodPlayerBarListener) {
        this.mOnVodPlayerBarListener = onVodPlayerBarListener;
    }

    public void setOnVodInfoListener(OnVodInfoListener onVodInfoListener) {
        this.mOnVodInfoListener = onVodInfoListener;
    }

    public VodPlayerImp() {
        // Sets a shared static flag, so it affects the whole process, not only this instance.
        GenseeConfig.isNeedChatMsg = true;
        mVodPlayer = new VODPlayer();
    }

    /**
     * 初始化点播
     *
     * @param initParam
     */
    public void initVod(Context context, InitParam initParam) {
        // Kept so that replyPlayer can run the same request again after a stop.
        mInitParam = initParam;
        // The context comes from the info listener, not from the parameter, so
        // setOnVodInfoListener must be called first; this is also why replyPlayer can pass null.
        Context c = mOnVodInfoListener.getContext().getApplicationContext();
        VodSite.init(c, null);
        vodSite = new VodSite(c);
        vodSite.setVodListener(this);
        // The result arrives asynchronously in onVodObject or onVodErr.
        vodSite.getVodObject(initParam);
    }

    public void setGSVideoView(GSVideoView gsVideoView) {
        this.mGsVideoView = gsVideoView;
        mVodPlayer.setGSVideoView(mGsVideoView);
    }

    public void setGSDocView(GSDocViewGx gsDocViewGx) {
        this.mGsDocView = gsDocViewGx;
        mVodPlayer.setGSDocViewGx(mGsDocView);
    }

    /**
     * 播放点播
     */
    public void playVod() {
        isVideoStart = false;
        bOnPlaying = true;
        // The views are bound again on each play so a restarted player draws into the current
        // views.
        mVodPlayer.setGSVideoView(mGsVideoView);
        mVodPlayer.setGSDocViewGx(mGsDocView);
        // Uses the id from onVodObject; isVideoStart is reset first so the video listener gets
        // onVodInitPlayer again in onInit.
        mVodPlayer.play(sCurrentVodId, this, "", false);
    }

    /**
     * Restarts after a stop by repeating initVod. The player is reset to normal speed, but
     * mCurPlaySpeed is kept, so onInit applies the chosen speed again.
     */
    private void replyPlayer() {
        isVideoStart = false;
        if (null != mInitParam) {
            mVodPlayer.setSpeed(PlaySpeed.SPEED_NORMAL, null);
            initVod(null, mInitParam);
        }
    }

    public void release() {
        // After a stop that does not loop, vodPlayerStatus is already VOD_STOP, so only release()
        // reaches the player.
        stopPlay();
        if (null != mVodPlayer) {
            mVodPlayer.release();
        }
    }

    public boolean isOnPlaying() {
        return bOnPlaying;
    }

    public boolean isVideoStart() {
        return isVideoStart;
    }

    // 主动停止播放
    private void stopPlay() {
        if (null != mVodPlayer && vodPlayerStatus != VOD_STOP) {
            mVodPlayer.stop();
        }
    }

    public void setSpeedRate(PlaySpeed mPlaySpeed) {
        mCurPlaySpeed = mPlaySpeed;
        // The speed is stored in mCurPlaySpeed as well, so onInit applies it again after a restart
        // or a restore.
        mVodPlayer.setSpeed(mPlaySpeed, null);
        if (mOnVodPlayerBarListener != null) {
            mOnVodPlayerBarListener.onVodPlayerSpeedRate(mCurPlaySpeed);
        }
    }

    public void setPrePosition(int prePosition) {
        this.prePosition = prePosition;
    }

    /**
     * Acts as a play/pause toggle. From VOD_STOP it restarts through replyPlayer and does not
     * resume in place.
     */
    public void pause() {
        if (vodPlayerStatus == VOD_PLAY) {
            mVodPlayer.pause();
        } else if (vodPlayerStatus == VOD_PAUSE) {
            mVodPlayer.resume();
        } else if (vodPlayerStatus == VOD_STOP) {
            GenseeLog.d(TAG, "pause bOnPlaying = " + bOnPlaying);
            if (!bOnPlaying) {
                replyPlayer();
            }
        }
    }

    public void seekTo(int position) {
        if (null != mVodPlayer) {
            // Recorded even when playing, so a restart caused by this call begins at position.
            nSeekToTime = position;
            if (vodPlayerStatus != VOD_STOP) {
                GenseeLog.d(TAG, "seekTo timeStamp = " + position);
                mVodPlayer.seekTo(position);
                // A seek while paused also resumes playback.
                if (vodPlayerStatus == VOD_PAUSE) {
                    mVodPlayer.resume();
                }
            } else {
                if (!bOnPlaying) {
                    replyPlayer();
                }
            }
        }
    }

    /**
     * 获取Qa历史记录
     *
     * @param nPageIndex        分页的索引
     * @param errCodeListener 请求状态的回调
     */
    public void getQatHistory(int nPageIndex, OnHistoryErrCodeListener errCodeListener) {
        // Does nothing until a recording id is known; results come back through onQaHistory.
        if (null != sCurrentVodId && !"".equals(sCurrentVodId)) {
            vodSite.getQaHistory(sCurrentVodId, nPageIndex, errCodeListener);
        }
    }

    //////////////点播列表////////////////

    @Override
    public void onVodObject(String vodId) {
        sCurrentVodId = vodId;
        if (mOnVodInfoListener != null) {
            // The subject is sent only when VodMr knows the id; success is reported either way.
            mOnVodInfoListener.onInitVodSuccess();

            VodObject vodObject = VodMr.getIns().getVodObjById(vodId);
            if (null != vodObject) {
                mOnVodInfoListener.onVodSubject(vodObject.getVodSubject());
            }
        }
    }

    @Override
    public void onVodErr(final int err) {
        if (mOnVodInfoListener != null) {
            mOnVodInfoListener.onVodErr(err);
        }

    }

    @Override
    public void onVodDetail(VodObject vodInfo) {

    }

    //////////////点播播放////////////////

    /**
     * 点播初始化完成
     *
     * @param result    结果值
     * @param isHasVideo   是否存在视频
     * @param duration 时间长度
     * @param docInfos 章节数据
     */
    @Override
    public void onInit(int result, boolean isHasVideo, int duration, final List<DocInfo> docInfos) {
        // Listeners are told first, then the speed is applied again, then either the pending seek
        // or the saved state is used.
        GenseeLog.d(TAG, "onInit() called with: result = [" + result + "], haveVideo = [" + isHasVideo + "], duration = [" + duration + "], docInfos = [" + docInfos + "]");
        if (mOnVodPlayerBarListener != null) {
            mOnVodPlayerBarListener.onVodPlayInit(duration);
        }
        if (mOnVodInfoListener != null) {
            mOnVodInfoListener.onVodInitPlayer();
        }

        // The video listener hears of the player init only while no video frame has started since
        // the last play or restart.
        if (!isVideoStart()) {
            if (mOnVodVideoListener != null) {
                mOnVodVideoListener.onVodInitPlayer();
            }
        }
        setSpeedRate(mCurPlaySpeed);
        // Without a saved state, nSeekToTime holds a seek set by seekTo or selectVodChapter while
        // stopped. For example, seekTo(30000) after a stop keeps 30000, and this branch seeks to
        // it once the restarted player is ready.
        if (!bSaveVodStatus) {
            if (nSeekToTime > 0) {
                mVodPlayer.seekTo(nSeekToTime);
            }
            vodPlayerStatus = VOD_PLAY;
        } else {
            if (nSaveVodPlayerStatus == VOD_PLAY) {
                if (nSavePrePosition > 0) {
                    mVodPlayer.seekTo(nSavePrePosition);
                }
                vodPlayerStatus = VOD_PLAY;
            } else if (nSaveVodPlayerStatus == VOD_PAUSE) {
                if (nSavePrePosition > 0) {
                    mVodPlayer.seekTo(nSavePrePosition);
                }
                mVodPlayer.pause();
            } else {
                mVodPlayer.stop();
                onPlayStop();
            }
            // Cleared so the saved state is applied only once and later restarts use nSeekToTime.
            bSaveVodStatus = false;
        }
        if (onVodChapterListener != null && docInfos != null) {
            onVodChapterListener.onVodChapterData(docInfos);
        }
    }

    @Override
    public void onPlayStop() {
        GenseeLog.d(TAG, "onPlayStop: ");
        VodObject vod = VodMr.getIns().getVodObjById(sCurrentVodId);
        boolean isLoop = false;
        if (null != vod) {
            isLoop = vod.isLoop();
        }
        GenseeLog.d(TAG, "onPlayStop: loop = " + isLoop);
        // Both positions are reset, so a restart after this stop begins at the start.
        nSeekToTime = 0;
        prePosition = 0;


        // The loop flag comes from the VodObject cached by VodMr; if it is unknown the recording
        // does not loop.
        if (isLoop) {
            replyPlayer();
        } else {
            if (mOnVodPlayerBarListener != null) {
                mOnVodPlayerBarListener.onVodPlayStop();

            }
            bOnPlaying = false;
            GenseeLog.d(TAG, "onPlayStop bOnPlaying = " + bOnPlaying);
            vodPlayerStatus = VOD_STOP;

            // Release runs after vodPlayerStatus is VOD_STOP, so stopPlay does not call stop() a
            // second time.
            release();
        }
    }

    @Override
    public void onPlayPause() {
        GenseeLog.d(TAG, "onPlayPause: ");
        if (mOnVodPlayerBarListener != null) {
            mOnVodPlayerBarListener.onVodPlayPause();
        }
        vodPlayerStatus = VOD_PAUSE;
    }

    @Override
    public void onPlayResume() {
        // Also marks the end of an onStop pause, so onResume will not resume a second time.
        GenseeLog.d(TAG, "onPlayPause: ");
        if (mOnVodPlayerBarListener != null) {
            mOnVodPlayerBarListener.onVodPlayResume();
        }
        vodPlayerStatus = VOD_PLAY;
        isAutoPlaying = false;
    }

    @Override
    public void onPosition(int position) {
        if (mOnVodPlayerBarListener != null) {
            mOnVodPlayerBarListener.onVodPlayPosition(position);
        }
    }

    @Override
    public void onVideoSize(int position, int videoWidth, int videoHeight) {

    }

    @Override
    public void onPageSize(int position, int width, int height) {
        if (mOnVodDocListener != null) {
            mOnVodDocListener.onVodDocPageSize(position, width, height);
        }
        // A page change is also reported as the current chapter position.
        if (null != onVodChapterListener) {
            onVodChapterListener.onVodChapterPosition(position);
        }
    }

    @Override
    public void onSeek(int timeStamp) {
        GenseeLog.d(TAG, "onSeek: position = " + timeStamp);
        if (mOnVodPlayerBarListener != null) {
            mOnVodPlayerBarListener.onVodPlayerSeek(timeStamp);
        }
        // Kept so onError can seek back to it and onSaveInstanceState can store it.
        prePosition = timeStamp;
    }

    @Override
    public void onAudioLevel(int level) {

    }

    @Override
    public void onCaching(boolean bOnCaching) {

    }

    @Override
    public void onVideoStart() {
        isVideoStart = true;
        if (mOnVodVideoListener != null) {
            mOnVodVideoListener.onVideoStart();
        }
    }

    @Override
    public void onChat(List<ChatMsg> chatMsgs) {
        if (mOnVodChatListener != null) {
            mOnVodChatListener.onVodChatMsg(chatMsgs);
        }
    }

    @Override
    public void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more) {
        if (mOnVodQaHistoryListener != null) {
            mOnVodQaHistoryListener.onVodQaHistory(list, pageIndex, more);
        }
    }

    @Override
    public void onChatHistory(String vodId, List<ChatMsg> list, int requestId, boolean more) {

    }

    @Override
    public void onChatCensor(String vodId, String chatId) {

    }

    /**
     * Unlike seekTo, the target time is stored only when the player is stopped and a restart is
     * needed.
     */
    public void selectVodChapter(int nSeekToTime) {
        if (null != mVodPlayer) {
            if (vodPlayerStatus != VOD_STOP) {
                mVodPlayer.seekTo(nSeekToTime);
            } else {
                if (!bOnPlaying) {
                    this.nSeekToTime = nSeekToTime;
                    replyPlayer();
                }
            }
        }
    }

    @Override
    public void onDocInfo(List<DocInfo> list) {
        // Chapter data may come here or with onInit; both go to the same listener method.
        if (null != onVodChapterListener && null != list) {
            onVodChapterListener.onVodChapterData(list);
        }
    }

    /**
     * Pauses only a playing player and marks the pause as automatic for onResume.
     */
    public void onStop() {
        if (vodPlayerStatus == VOD_PLAY) {
            isAutoPlaying = true;
            mVodPlayer.pause();
        }
    }

    public void onResume() {
        if (isAutoPlaying) {
            mVodPlayer.resume();
        }
    }

    @Override
    public void onError(int errCode) {
        GenseeLog.d(TAG, "onError() called with: errCode = [" + errCode + "]");
        if (mOnVodPlayerBarListener != null) {
            mOnVodPlayerBarListener.onVodPlayerError(errCode);
        }
        // For error code 5, if a seek position is known, playback is sent back to that position.
        if (errCode == 5 && mVodPlayer != null && prePosition > 0) {
            GenseeLog.d(TAG, "onError prePosition = " + prePosition);
            mVodPlayer.seekTo(prePosition);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(VOD_SAVE_PLAY_STATUS, vodPlayerStatus);
        outState.putInt(VOD_SAVE_PLAY_POSITION, prePosition);
        // The stored value is used by onRestoreInstanceState as an index into PlaySpeed.values(),
        // so it must match the constant's ordinal position.
        outState.putInt(VOD_SAVE_PLAY_SPEED_RATE, mCurPlaySpeed.getValue());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            bSaveVodStatus = true;
            // Missing keys read as 0, which gives VOD_PLAY, position 0 and the first PlaySpeed
            // constant.
            nSaveVodPlayerStatus = savedInstanceState.getInt(VOD_SAVE_PLAY_STATUS);
            nSavePrePosition = savedInstanceState.getInt(VOD_SAVE_PLAY_POSITION);
            mCurPlaySpeed = PlaySpeed.values()[savedInstanceState.getInt(VOD_SAVE_PLAY_SPEED_RATE)];
        } else {
            // A null bundle cancels any earlier pending restore.
            bSaveVodStatus = false;
        }
    }
}
