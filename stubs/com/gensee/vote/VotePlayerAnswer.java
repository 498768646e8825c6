// Stand-in for the streaming SDK's vote answer: text, correct flag, the user's choice, the count.
package com.gensee.vote;

public class VotePlayerAnswer {
    private final String m_strId;
    private final String m_strText;
    private final boolean m_bCorrect;
    private boolean m_bChoose;
    private int total;

    public VotePlayerAnswer(String id, String text, boolean correct) {
        m_strId = id;
        m_strText = text;
        m_bCorrect = correct;
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strText() {
        return m_strText;
    }

    public boolean isM_bCorrect() {
        return m_bCorrect;
    }

    public boolean isM_bChoose() {
        return m_bChoose;
    }

    public void setM_bChoose(boolean choose) {
        m_bChoose = choose;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
