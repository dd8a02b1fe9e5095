/*
 * Holds one question record: the ids of the question, its user, book and article, the marked text,
 * the question text, answer and view counts, invited user uuids, two timestamps and a status. It
 * is filled from JSON or a Parcel and written back to JSON or a Parcel with the same twelve
 * fields. userId, viewCount, createTime, updateTime and status have no setters, so they come only
 * from JSON or the Parcel.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class Question implements Parcelable {

    private long questionId;
    private long userId;
    private long bookId;
    private long articleId;
    private String markText;
    private String question;
    private int answerCount;
    private String invitedUserUuids;
    private int viewCount;
    private long createTime;
    private long updateTime;
    private int status;

    public Question() {
    }

    public Question(JSONObject question) {
        // A null object leaves every field at its default, and missing numeric keys read as 0
        // through optInt and optLong.
        if (question != null) {
            this.questionId = question.optLong("questionId");
            this.userId = question.optLong("userId");
            this.bookId = question.optLong("bookId");
            this.articleId = question.optLong("articleId");
            this.markText = JsonUtils.getString(question, "markText");
            this.question = JsonUtils.getString(question, "question");
            this.answerCount = question.optInt("answerCount");
            this.invitedUserUuids = JsonUtils.getString(question, "invitedUserUuids");
            this.viewCount = question.optInt("viewCount");
            this.createTime = question.optLong("createTime");
            this.updateTime = question.optLong("updateTime");
            this.status = question.optInt("status");
        }
    }

    /**
     * Writes the same keys the JSON constructor reads, so the output can be passed back to it.
     * Null strings are left out because JSONObject.put drops them, and any exception returns null
     * instead of a partial object.
     */
    public JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("questionId", questionId);
            json.put("userId", userId);
            json.put("bookId", bookId);
            json.put("articleId", articleId);
            json.put("markText", markText);
            json.put("question", question);
            json.put("answerCount", answerCount);
            json.put("invitedUserUuids", invitedUserUuids);
            json.put("viewCount", viewCount);
            json.put("createTime", createTime);
            json.put("updateTime", updateTime);
            json.put("status", status);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public long getQuestionId() {
        return this.questionId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public String getMarkText() {
        return markText;
    }

    public void setMarkText(String markText) {
        this.markText = markText;
    }

    /**
     * The uuids are stored as one string, as given; nothing here splits or checks it.
     */
    public void setInvitedUserUuids(String invitedUserUuids) {
        this.invitedUserUuids = invitedUserUuids;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getAnswerCount() {
        return this.answerCount;
    }

    public String getInvitedUserUuids() {
        return invitedUserUuids;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getStatus() {
        return status;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The twelve fields are written in declaration order, each with the int or long width the
        // Parcel constructor reads; changing one side alone misaligns every later field.
        dest.writeLong(questionId);
        dest.writeLong(userId);
        dest.writeLong(bookId);
        dest.writeLong(articleId);
        dest.writeString(markText);
        dest.writeString(question);
        dest.writeInt(answerCount);
        dest.writeString(invitedUserUuids);
        dest.writeInt(viewCount);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Question> CREATOR = new QuestionCreator();

    /**
     * Mirrors writeToParcel field by field, so a new field must go at the same position in both
     * methods.
     */
    protected Question(Parcel in) {
        questionId = in.readLong();
        userId = in.readLong();
        bookId = in.readLong();
        articleId = in.readLong();
        markText = in.readString();
        question = in.readString();
        answerCount = in.readInt();
        invitedUserUuids = in.readString();
        viewCount = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        status = in.readInt();
    }

    /**
     * Returns the same value as getQuestionId.
     */
    public long getId() {
        return questionId;
    }

    /** The question itself. */
    public String getTitle() {
        return question;
    }

    /**
     * Writes the question field, the same as setQuestion.
     */
    public void setTitle(String title) {
        this.question = title;
    }

    /** The book text the question is about. */
    public String getContent() {
        return markText;
    }
}
