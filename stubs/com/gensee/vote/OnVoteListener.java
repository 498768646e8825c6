// Stand-in for the streaming SDK's vote callback.
package com.gensee.vote;

public interface OnVoteListener {
    void onVotePublish(VotePlayerGroup voteGroup);

    void onVotePublishResult(VotePlayerGroup voteGroup);

    void onVotePostUrl(String url, long optUser);

    void onVoteSubmitRet(int result);
}
