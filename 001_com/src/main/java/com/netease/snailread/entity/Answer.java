/*
 * Holds one answer to a question and converts it between the server's JSON and a Parcel. The JSON
 * constructor reads the JSON and toJson writes it back; writeToParcel writes the Parcel, and the
 * protected Parcel constructor reads it through AnswerCreator. In both forms, labels are carried
 * as a list of name and color pairs. Apart from the question id, like count and comment count
 * setters, fields are fixed once the answer is built.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @func 回答
 */
public class Answer implements Parcelable
{
    public static final Parcelable.Creator<Answer> CREATOR = new AnswerCreator();

    private long answerId;
    private long userId;
    private long questionId;
    private String summary;
    private String imageUrl;
    private long bookId;
    private int likeCount;
    private int commentCount;
    private long createTime;
    private long updateTime;
    private int status;
    private int wordCount;
    private int imageCount;
    private String editTitle;
    private String editSummary;
    private String editImageUrl;
    /**
     * Null for answers made with the questionId constructor, or when a null list was parceled;
     * JSON parsing always gives a list.
     */
    private List<Label> labels;

    /**
     * Creates an answer with only its question id; other fields keep their defaults, and labels
     * stays null, which labelsToJson turns into an empty array.
     */
    public Answer(long questionId)
    {
        this.questionId = questionId;
    }
    /**
     * Missing keys read as 0 for numbers and as JsonUtils.optString's fallback for strings. A null
     * object leaves every field, labels included, at its default.
     */
    public Answer(JSONObject jsonObject){
        if(jsonObject != null){
            this.answerId = jsonObject.optLong("answerId");
            this.userId = jsonObject.optLong("userId");
            this.questionId = jsonObject.optLong("questionId");
            this.summary = JsonUtils.optString(jsonObject, "summary");
            this.imageUrl = JsonUtils.optString(jsonObject, "imageUrl");
            this.bookId = jsonObject.optLong("bookId");
            this.likeCount = jsonObject.optInt("likeCount");
            this.commentCount = jsonObject.optInt("commentCount");
            this.createTime = jsonObject.optLong("createTime");
            this.updateTime = jsonObject.optLong("updateTime");
            this.status = jsonObject.optInt("status");
            this.wordCount = jsonObject.optInt("wordCount");
            this.imageCount = jsonObject.optInt("imageCount");
            this.editTitle = JsonUtils.optString(jsonObject, "editTitle");
            this.editSummary = JsonUtils.optString(jsonObject, "editSummary");
            this.editImageUrl = JsonUtils.optString(jsonObject, "editImageUrl");
            this.labels = parseLabels(jsonObject.optJSONArray("labels"));
        }
    }

    /**
     * Writes the same keys the JSON constructor reads, so its output can be parsed back. Android's
     * JSONObject.put drops a key whose value is null, so unset strings are absent, and any
     * exception returns null instead of a partial object.
     */
    public JSONObject toJson()
    {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("answerId", this.answerId);
            jsonObject.put("userId", this.userId);
            jsonObject.put("questionId", this.questionId);
            jsonObject.put("summary", this.summary);
            jsonObject.put("imageUrl", this.imageUrl);
            jsonObject.put("bookId", this.bookId);
            jsonObject.put("likeCount", this.likeCount);
            jsonObject.put("commentCount", this.commentCount);
            jsonObject.put("createTime", this.createTime);
            jsonObject.put("updateTime", this.updateTime);
            jsonObject.put("status", this.status);
            jsonObject.put("wordCount", this.wordCount);
            jsonObject.put("imageCount", this.imageCount);
            jsonObject.put("editTitle", this.editTitle);
            jsonObject.put("editSummary", this.editSummary);
            jsonObject.put("editImageUrl", this.editImageUrl);
            jsonObject.put("labels", labelsToJson());

        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Each label needs both keys: one missing color or name throws JSONException, is logged and
     * left out, so the list may be shorter than the array. A null or empty array yields
     * Collections.emptyList(), which cannot be added to.
     */
    private List<Label> parseLabels(JSONArray labelsArray){
        List<Label> labels;
        if(labelsArray!=null&&labelsArray.length()!=0){
            int size = labelsArray.length();
            labels = new ArrayList<>(size);
            for(int i=0 ;i<size;i++){
                try {
                    Label label = new Label();
                    JSONObject object =labelsArray.optJSONObject(i);
                    label.setColorHex(object.getString("color"));
                    label.setText(object.getString("name"));
                    label.getColor();
                    labels.add(label);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            labels = Collections.emptyList();
        }

        return labels;
    }

    /**
     * Mirrors parseLabels with the same name and color keys; a label whose put fails is skipped.
     */
    private JSONArray labelsToJson(){
        JSONArray array = new JSONArray();
        if(labels != null) {
            int size = labels.size();
            for(int i=0;i<size;i++){
                Label label = labels.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", label.getText());
                    jsonObject.put("color", label.getColorHex());
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    public long getAnswerId()
    {
        return answerId;
    }

    public long getUserId(){return userId;}

    public long getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(long id) {
        questionId = id;
    }
    public String getSummary()
    {
        return summary;
    }
    public String getImageUrl()
    {
        return imageUrl;
    }

    public int getLikeCount()
    {
        return likeCount;
    }

    public void setLikeCount(int count){
        likeCount = count;
    }

    public int getCommentCount()
    {
        return commentCount;
    }
    public void setCommentCount(int count){commentCount = count;}
    public long getCreateTime()
    {
        return createTime;
    }
    public int getStatus(){
        return status;
    }

    public String getEditTitle() {
        return editTitle;
    }

    public String getEditSummary()
    {
        return editSummary;
    }

    public String getEditImageUrl()
    {
        return editImageUrl;
    }

    public List<Label> getLabels()
    {
        return labels;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, so a new field has to go in at
     * the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.answerId);
        dest.writeLong(this.userId);
        dest.writeLong(this.questionId);
        dest.writeString(this.summary);
        dest.writeString(this.imageUrl);
        dest.writeLong(this.bookId);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.status);
        dest.writeInt(this.wordCount);
        dest.writeInt(this.imageCount);
        dest.writeString(this.editTitle);
        dest.writeString(this.editSummary);
        dest.writeString(this.editImageUrl);
        // writeTypedList calls each Label's writeToParcel, and createTypedArrayList with
        // Label.CREATOR rebuilds them; a null list is read back as null.
        dest.writeTypedList(labels);
    }

    protected Answer(Parcel in)
    {
        this.answerId = in.readLong();
        this.userId = in.readLong();
        this.questionId = in.readLong();
        this.summary = in.readString();
        this.imageUrl = in.readString();
        this.bookId = in.readLong();
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.status = in.readInt();
        this.wordCount = in.readInt();
        this.imageCount = in.readInt();
        this.editTitle = in.readString();
        this.editSummary = in.readString();
        this.editImageUrl = in.readString();
        this.labels = in.createTypedArrayList(Label.CREATOR);
    }

    /**
     * Returns the same value as getAnswerId.
     */
    public long getId() {
        return answerId;
    }

    /** The answer's text as the lists show it: its summary. */
    public String getContent() {
        return summary;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
