/*
 * Plain mutable holder with a getter and setter per field and no checks; the question side
 * (questId, question, owner, questTimgstamp) and the answer side (answerId, answer, answerOwner,
 * answerTimestamp) share one object, matching the columns of table_player_qa.
 */
package com.gensee.entity.qa;

/**
 * One question (with its answer, if any) as kept in QaMsgQueue and GsPlayerQa.db. timestamp is
 * the ordering key; readFlag 1 = unread.
 */
public class RtQaMsg {
    private String questId;
    private String question;
    private String questOwnerName;
    private long questOwnerId;
    /**
     * Keeps the spelling questTimgstamp, matching the colQuestTimgstamp column.
     */
    private long questTimgstamp;
    /**
     * Stays null until answered; QaMsgQueue.cancelQaMsg tests it with TextUtils.isEmpty to pick
     * the answered rows of the viewer's own question.
     */
    private String answer;
    private String answerId;
    private String answerOwner;
    private long answerTimestamp;
    /**
     * Separate from questTimgstamp and answerTimestamp: QaMsgQueue.addQaMsgList rewrites it to
     * rise strictly, so two rows arriving at 500 after a stored 500 become 501 and 502.
     */
    private long timestamp;
    private int readFlag;

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public void setQuestOwnerName(String questOwnerName) {
        this.questOwnerName = questOwnerName;
    }

    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public void setQuestOwnerId(long questOwnerId) {
        this.questOwnerId = questOwnerId;
    }

    public long getQuestTimgstamp() {
        return questTimgstamp;
    }

    public void setQuestTimgstamp(long questTimgstamp) {
        this.questTimgstamp = questTimgstamp;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public void setAnswerOwner(String answerOwner) {
        this.answerOwner = answerOwner;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }

    public void setAnswerTimestamp(long answerTimestamp) {
        this.answerTimestamp = answerTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }
}
