/*
 * Serves as the base for review content items. It holds the ids and resourceType shared by all
 * item kinds. fromJson picks the subclass from resourceType, and each subclass calls these
 * constructors first so its own JSON keys and parcel fields follow the base ones. The parcel order
 * of the base fields is fixed, and subclasses append theirs after calling super.writeToParcel.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class BookReviewItem implements Parcelable {

    protected long bookReviewItemId;
    protected long bookReviewId;
    protected long userId;
    protected String resourceType;

    /**
     * Returns null for a null object. Matching is exact and case-sensitive, so "text" or a missing
     * type falls to BookReviewFutureItem rather than BookReviewTextItem.
     */
    public static BookReviewItem fromJson(JSONObject o) {
        if (o == null) {
            return null;
        }
        String type = JsonUtils.getString(o, "resourceType");
        BookReviewItem reviewItem;
        // A switch on a null String would throw NullPointerException, so a missing type is mapped
        // to the empty string, which reaches default.
        switch (type == null ? "" : type) {
            case "Text":
                reviewItem = new BookReviewTextItem(o);
                break;
            case "BookNote":
                reviewItem = new BookReviewNoteItem(o);
                break;
            case "Image":
                reviewItem = new BookReviewImageItem(o);
                break;
            case "Book":
                reviewItem = new BookReviewBookItem(o);
                break;
            default:
                reviewItem = new BookReviewFutureItem(o);
        }
        return reviewItem;
    }

    public BookReviewItem() {
    }

    /**
     * A null object leaves the ids at 0 and resourceType null.
     */
    public BookReviewItem(JSONObject o) {
        if (o != null) {
            bookReviewItemId = o.optLong("bookReviewItemId");
            bookReviewId = o.optLong("bookReviewId");
            userId = o.optLong("userId");
            resourceType = JsonUtils.getString(o, "resourceType");
        }
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * Returns null if any exception occurs. Subclasses then start a new object without these base
     * keys.
     */
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("bookReviewItemId", bookReviewItemId);
            object.put("bookReviewId", bookReviewId);
            object.put("userId", userId);
            object.put("resourceType", resourceType);
        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclass parcel constructors call this first, so these four reads must stay in the same
     * order as writeToParcel below.
     */
    protected BookReviewItem(Parcel in) {
        bookReviewItemId = in.readLong();
        bookReviewId = in.readLong();
        userId = in.readLong();
        resourceType = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(bookReviewItemId);
        dest.writeLong(bookReviewId);
        dest.writeLong(userId);
        dest.writeString(resourceType);
    }

    public static final Creator<BookReviewItem> CREATOR = new BookReviewItemCreator();
}
