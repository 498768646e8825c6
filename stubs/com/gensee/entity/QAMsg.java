// Stand-in for the streaming SDK's question-and-answer record of a recording.
package com.gensee.entity;

public class QAMsg {
    private String questId;
    private String question;
    private String questOwnerName;
    private long questOwnerId;
    private long questTimgstamp;
    private String answer;
    private String answerId;
    private String answerOwner;
    private long answerTimestamp;

    public QAMsg(String questId, String question, String questOwnerName, long questOwnerId, long questTimgstamp,
                 String answerId, String answer, String answerOwner, long answerTimestamp) {
        this.questId = questId;
        this.question = question;
        this.questOwnerName = questOwnerName;
        this.questOwnerId = questOwnerId;
        this.questTimgstamp = questTimgstamp;
        this.answerId = answerId;
        this.answer = answer;
        this.answerOwner = answerOwner;
        this.answerTimestamp = answerTimestamp;
    }

    public String getQuestId() {
        return questId;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public long getQuestTimgstamp() {
        return questTimgstamp;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }
}
