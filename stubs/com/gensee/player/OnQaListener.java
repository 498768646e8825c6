// Stand-in for the streaming SDK's live QA callback.
package com.gensee.player;

public interface OnQaListener {
    void onQa(String questionId, String question, String questionOwner, String answerId, String answer,
              String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean isCancel);

    void onQaMute(boolean isMute);

    void onRoomMute(boolean isMute);
}
