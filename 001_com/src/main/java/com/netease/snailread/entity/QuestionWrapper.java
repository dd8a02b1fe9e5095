/*
 * Bundles a question with its user wrapper, most-liked answer wrapper and book wrapper, plus an
 * image URL, and moves the bundle between JSON and an Android Parcel.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class QuestionWrapper implements Parcelable {

    private Question question;
    private UserWrapper user;
    private AnswerWrapper mostLikedAnswer;
    private BookWrapper book;
    private String imageUrl;

    public QuestionWrapper() {
    }

    public QuestionWrapper(JSONObject questionWrapper) {
        if (questionWrapper != null) {
            // Every nested object is constructed even when its key is missing; for the question
            // and the book that gives objects with default fields. The JSON keys userWrapper,
            // mostLikedAnswerWrapper and bookWrapper differ from the field names.
            question = new Question(questionWrapper.optJSONObject("question"));
            user = new UserWrapper(questionWrapper.optJSONObject("userWrapper"));
            mostLikedAnswer = new AnswerWrapper(questionWrapper.optJSONObject("mostLikedAnswerWrapper"));
            book = new BookWrapper(questionWrapper.optJSONObject("bookWrapper"));
            // A missing imageUrl key becomes an empty string. imageUrl is null only for a wrapper
            // built from null JSON or with the no-argument constructor.
            imageUrl = questionWrapper.optString("imageUrl", "");
        }
    }

    public Question getQuestion() {
        return question;
    }

    public UserWrapper getUser() {
        return user;
    }

    public AnswerWrapper getMostLikedAnswer() {
        return mostLikedAnswer;
    }

    public BookWrapper getBook() {
        return book;
    }

    public void setBook(BookWrapper book) {
        this.book = book;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setMostLikedAnswer(AnswerWrapper mostLikedAnswer) {
        this.mostLikedAnswer = mostLikedAnswer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(question, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(mostLikedAnswer, flags);
        dest.writeParcelable(book, flags);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<QuestionWrapper> CREATOR = new QuestionWrapperCreator();

    protected QuestionWrapper(Parcel in) {
        // Reads in writeToParcel's order: question, user, answer, book, then imageUrl.
        question = in.readParcelable(Question.class.getClassLoader());
        user = in.readParcelable(UserWrapper.class.getClassLoader());
        mostLikedAnswer = in.readParcelable(AnswerWrapper.class.getClassLoader());
        book = in.readParcelable(BookWrapper.class.getClassLoader());
        imageUrl = in.readString();
    }
}
