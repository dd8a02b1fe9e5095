/*
 * Models a reader's note on a book passage, parsed from JSON, written back to JSON and carried
 * through Android parcels. Location data arrives as a JSON object encoded inside the
 * "positionInfo" string. parsePositionInfo decodes it into flat fields, and buildPositionInfo
 * re-encodes them for toJson. Both JSON directions raise updateTime to createTime when it is
 * earlier.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class BookNoteEntity implements Parcelable {
    public static final Parcelable.Creator<BookNoteEntity> CREATOR = new BookNoteEntityCreator();
    public long bookNoteId;
    public String bookId;
    public String clientBookNoteId;
    public long userId;
    public String articleId;
    public String startParagraphId;
    public String endParagraphId;
    public float percent;
    public int startPosition;
    public int endPosition;
    public int startParagraphPosition;
    public int endParagraphPosition;
    public int type;
    public int status;
    public long createTime;
    public long updateTime;
    public String markText;
    public String remark;
    public long templateId;

    public BookNoteEntity() {
    }

    /**
     * A null object leaves every field at its default.
     */
    public BookNoteEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.bookNoteId = jsonObject.optLong("bookNoteId");
            this.bookId = JsonUtils.getString(jsonObject, "bookId");
            this.clientBookNoteId = JsonUtils.getString(jsonObject, "clientBookNoteId");
            this.userId = jsonObject.optLong("userId");
            this.articleId = JsonUtils.getString(jsonObject, "articleId");
            this.markText = JsonUtils.getString(jsonObject, "markText");
            this.remark = JsonUtils.getString(jsonObject, "remark");
            this.templateId = jsonObject.optLong("templateId");
            this.type = jsonObject.optInt("type");
            this.status = jsonObject.optInt("status");
            this.createTime = jsonObject.optLong("createTime");
            this.updateTime = jsonObject.optLong("updateTime");
            // Keeps updateTime no earlier than createTime; for example, createTime 1000 with
            // updateTime 0 or absent ends with updateTime 1000.
            if (this.updateTime < this.createTime) {
                this.updateTime = this.createTime;
            }
            // Position fields keep their defaults when positionInfo is empty or is not valid JSON.
            parsePositionInfo(JsonUtils.getString(jsonObject, "positionInfo"));
        }
    }

    /**
     * bookId and articleId are held as strings but sent as numbers, so bookId "42" is sent as 42.
     * A null or non-numeric id makes parseLong throw, and the catch then returns null for the
     * whole object.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("bookNoteId", this.bookNoteId);
            json.put("bookId", Long.parseLong(this.bookId));
            json.put("clientBookNoteId", this.clientBookNoteId);
            json.put("userId", this.userId);
            json.put("articleId", Long.parseLong(this.articleId));
            json.put("markText", this.markText);
            json.put("remark", this.remark);
            json.put("templateId", this.templateId);
            json.put("type", this.type);
            json.put("status", this.status);
            json.put("createTime", this.createTime);
            // This also changes the field itself, not only the output, so calling toJson can alter
            // updateTime on this instance.
            if (this.updateTime < this.createTime) {
                this.updateTime = this.createTime;
            }
            json.put("updateTime", this.updateTime);
            // The position object is stored as a string value, not as a nested JSON object, which
            // matches how the constructor reads it.
            json.put("positionInfo", buildPositionInfo());
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    private void parsePositionInfo(String positionInfo) {
        if (!TextUtils.isEmpty(positionInfo)) {
            try {
                JSONObject json = new JSONObject(positionInfo);
                this.startPosition = json.optInt("startPosition");
                this.endPosition = json.optInt("endPosition");
                this.startParagraphId = JsonUtils.getString(json, "startParagraphId");
                this.endParagraphId = JsonUtils.getString(json, "endParagraphId");
                this.startParagraphPosition = json.optInt("startParagraphPosition");
                this.endParagraphPosition = json.optInt("endParagraphPosition");
                // optDouble returns NaN for a missing key, and the float cast keeps NaN.
                this.percent = (float) json.optDouble("percent");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if building fails; toJson then drops the key, because put with null removes it.
     */
    private String buildPositionInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("startPosition", this.startPosition);
            json.put("endPosition", this.endPosition);
            json.put("startParagraphId", this.startParagraphId);
            json.put("endParagraphId", this.endParagraphId);
            json.put("startParagraphPosition", this.startParagraphPosition);
            json.put("endParagraphPosition", this.endParagraphPosition);
            json.put("percent", this.percent);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel layout; the Parcel constructor must read the same 19
        // values in the same order.
        dest.writeLong(this.bookNoteId);
        dest.writeString(this.bookId);
        dest.writeString(this.clientBookNoteId);
        dest.writeLong(this.userId);
        dest.writeString(this.articleId);
        dest.writeFloat(this.percent);
        dest.writeInt(this.startPosition);
        dest.writeInt(this.endPosition);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.markText);
        dest.writeString(this.remark);
        dest.writeLong(this.templateId);
        dest.writeString(this.startParagraphId);
        dest.writeString(this.endParagraphId);
        dest.writeInt(this.startParagraphPosition);
        dest.writeInt(this.endParagraphPosition);
    }

    /**
     * Reads in writeToParcel's order; changing one side alone shifts every later value.
     */
    protected BookNoteEntity(Parcel in) {
        this.bookNoteId = in.readLong();
        this.bookId = in.readString();
        this.clientBookNoteId = in.readString();
        this.userId = in.readLong();
        this.articleId = in.readString();
        this.percent = in.readFloat();
        this.startPosition = in.readInt();
        this.endPosition = in.readInt();
        this.type = in.readInt();
        this.status = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.markText = in.readString();
        this.remark = in.readString();
        this.templateId = in.readLong();
        this.startParagraphId = in.readString();
        this.endParagraphId = in.readString();
        this.startParagraphPosition = in.readInt();
        this.endParagraphPosition = in.readInt();
    }
}
