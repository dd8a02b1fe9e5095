/*
 * Serves as the fallback item for any unrecognised resourceType. It keeps only the four base
 * fields, so any other keys in its JSON are dropped on parse and on toJson.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Just use for future item type.
 */
public class BookReviewFutureItem extends BookReviewItem {

    public BookReviewFutureItem(JSONObject o) {
        super(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BookReviewFutureItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<BookReviewFutureItem> CREATOR = new BookReviewFutureItemCreator();
}
