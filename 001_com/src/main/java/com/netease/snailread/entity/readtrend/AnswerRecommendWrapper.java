/*
 * Represents a recommended question-and-answer feed item: it reads a question, an answer and the
 * current user's like flag from server JSON or from a Parcel, and writes them back out both ways.
 * Both constructors let the base class handle the shared fields first, then set type 13 and fill
 * this class's fields. The subclass part therefore always follows the base part, in JSON and in
 * the Parcel alike.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.RecommendWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerRecommendWrapper extends RecommendWrapper {
    private Question question;
    private Answer answer;
    private boolean currentUserLiked;

    public AnswerRecommendWrapper(JSONObject jsonObject) {
        super(jsonObject);
        type = 13;
        // A null object leaves question and answer null and the like flag false; toJson then skips
        // both objects and writes only the base fields and the flag.
        if (jsonObject != null) {
            question = new Question(jsonObject.optJSONObject("question"));
            answer = new Answer(jsonObject.optJSONObject("answer"));
            currentUserLiked = jsonObject.optBoolean("currentUserLiked", false);
        }
    }

    public AnswerRecommendWrapper(Parcel in) {
        super(in);
        type = 13;

        question = in.readParcelable(Question.class.getClassLoader());
        answer = in.readParcelable(Answer.class.getClassLoader());
        // The flag travels as an int: writeToParcel stores 1 for true and 0 for false, and only 1
        // reads back as true.
        currentUserLiked = in.readInt() == 1;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            if (question != null) {
                json.put("question", question.toJson());
            }
            if (answer != null) {
                json.put("answer", answer.toJson());
            }
            json.put("currentUserLiked", currentUserLiked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static final Parcelable.Creator<AnswerRecommendWrapper> CREATOR = new AnswerRecommendWrapperCreator();

    public Question getQuestion() {
        return question;
    }

    public Answer getAnswer() {
        return answer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order must match the Parcel constructor's read order: base fields, question,
        // answer, then the flag.
        dest.writeParcelable(question, flags);
        dest.writeParcelable(answer, flags);
        dest.writeInt(currentUserLiked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    @Override
    public void setCurrentUserLiked(boolean currentUserLiked) {
        this.currentUserLiked = currentUserLiked;
    }
}
