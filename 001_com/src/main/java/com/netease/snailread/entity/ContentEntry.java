package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

/**
 * One entry of a book store module that is not a book: a banner, a subject (a themed group of
 * books), a link. type names the kind, as the module's type does.
 */
public class ContentEntry implements Parcelable {

    private long entryId;
    private long moduleId;
    private String type;
    private String title;
    private String content;
    private String description;
    private String imageUrl;
    private String coverUrl;
    private String targetUrl;
    /** The editor's recommendation shown at the head of a subject; null when there is none. */
    private BookSubjectRecommend recommend;

    /** A null object leaves every field at its default: ids 0, texts null. */
    public ContentEntry(JSONObject json) {
        if (json != null) {
            entryId = json.optLong("entryId");
            moduleId = json.optLong("moduleId");
            type = JsonUtils.getString(json, "type");
            title = JsonUtils.getString(json, "title");
            content = JsonUtils.getString(json, "content");
            description = JsonUtils.getString(json, "description");
            imageUrl = JsonUtils.getString(json, "imageUrl");
            coverUrl = JsonUtils.getString(json, "coverUrl");
            targetUrl = JsonUtils.getString(json, "targetUrl");
            JSONObject recommendJson = json.optJSONObject("recommend");
            if (recommendJson != null) {
                recommend = new BookSubjectRecommend(recommendJson);
            }
        }
    }

    /** Order must match writeToParcel. */
    protected ContentEntry(Parcel in) {
        entryId = in.readLong();
        moduleId = in.readLong();
        type = in.readString();
        title = in.readString();
        content = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        coverUrl = in.readString();
        targetUrl = in.readString();
        recommend = in.readParcelable(BookSubjectRecommend.class.getClassLoader());
    }

    public static final Creator<ContentEntry> CREATOR = new ContentEntryCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(entryId);
        dest.writeLong(moduleId);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(coverUrl);
        dest.writeString(targetUrl);
        dest.writeParcelable(recommend, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return entryId;
    }

    public long getEntryId() {
        return entryId;
    }

    public long getModuleId() {
        return moduleId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** How a subject page shows its head: with the editor's recommendation, or plain when null. */
    public BookSubjectRecommend getDisplayMode() {
        return recommend;
    }
}
