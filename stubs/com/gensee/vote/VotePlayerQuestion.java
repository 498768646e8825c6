// Stand-in for the streaming SDK's vote question: type "single", "multi" or "text", its answers.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerQuestion {
    private final String m_strId;
    private final String m_strText;
    private final String m_strType;
    private final List<VotePlayerAnswer> m_answers = new ArrayList<VotePlayerAnswer>();
    private String m_strAnswer;
    private int total;

    public VotePlayerQuestion(String id, String text, String type) {
        m_strId = id;
        m_strText = text;
        m_strType = type;
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strText() {
        return m_strText;
    }

    public String getM_strType() {
        return m_strType;
    }

    public List<VotePlayerAnswer> getM_answers() {
        return m_answers;
    }

    /** The text a user typed for a "text" question. */
    public String getM_strAnswer() {
        return m_strAnswer;
    }

    public void setM_strAnswer(String answer) {
        m_strAnswer = answer;
    }

    /** How many users answered this question. */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
