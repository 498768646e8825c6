// Stand-in for the streaming SDK's vote group: an id, a subject, a type ("publish",
// "publish_result", "publish_card", "publish_cardresult") and its questions.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerGroup {
    private final String m_strId;
    private final String m_strText;
    private String voteType;
    private final List<VotePlayerQuestion> m_questions = new ArrayList<VotePlayerQuestion>();

    public VotePlayerGroup(String id, String text, String voteType) {
        m_strId = id;
        m_strText = text;
        this.voteType = voteType;
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strText() {
        return m_strText;
    }

    public String getVoteType() {
        return voteType;
    }

    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    public List<VotePlayerQuestion> getM_questions() {
        return m_questions;
    }
}
