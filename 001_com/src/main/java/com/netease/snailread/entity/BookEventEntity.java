package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

/**
 * An activity tied to a book ("/book/related/activity.json"): shown on the book desk under the
 * book's cover, with an icon, a line of text and the page it opens.
 */
public class BookEventEntity implements Parcelable {

    private long id;
    private long bookId;
    private String content;
    private String iconUrl;
    private String url;

    /** A null object leaves every field at its default. */
    public BookEventEntity(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            bookId = json.optLong("bookId");
            content = JsonUtils.getString(json, "content");
            iconUrl = JsonUtils.getString(json, "iconUrl");
            url = JsonUtils.getString(json, "url");
        }
    }

    /** Order must match writeToParcel. */
    protected BookEventEntity(Parcel in) {
        id = in.readLong();
        bookId = in.readLong();
        content = in.readString();
        iconUrl = in.readString();
        url = in.readString();
    }

    public static final Creator<BookEventEntity> CREATOR = new BookEventEntityCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(bookId);
        dest.writeString(content);
        dest.writeString(iconUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public long getBookId() {
        return bookId;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}
