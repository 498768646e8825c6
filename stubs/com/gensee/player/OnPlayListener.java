// Stand-in for the streaming SDK's room callback: what the room reports to the joined user.
package com.gensee.player;

import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;

public interface OnPlayListener {
    /** 6 joined, 3 no such room, 12 no access (wrong join password). */
    void onJoin(int result);

    void onReconnecting();

    /** 1 normal, 2 ejected, 4 class closed, 14 logged in elsewhere. */
    void onLeave(int reason);

    void onSubject(String subject);

    /** Class status: 0 not started, 1 live, 2 paused, 3 ended. */
    void onLiveStatus(int status);

    void onVideoBegin();

    void onVideoEnd();

    void onReceiveAudio();

    void onReceiveVideo();

    void onCaching(boolean isCaching);

    void onDocPageSize(int docId, int width, int height);

    /** docType 0: no document shown. */
    void onDocSwitch(int docType, String docName);

    void onHandup(boolean isHandup);

    void onMicInvite(boolean isOpen);

    void onMicOpen();

    void onMicClose();

    void onCameraInvite(boolean isOpen);

    void onCameraOpen();

    void onCameraClose();

    void onPayInfo(PayInfo payInfo);

    void onRewardResult(RewardResult result);

    void onError(int errCode);
}
