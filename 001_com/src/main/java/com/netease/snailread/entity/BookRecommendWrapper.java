/*
 * Recommendation of a single book with its reader count, built from JSON or a parcel over the base
 * recommend fields and stamped with its own type code.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BookRecommendWrapper extends RecommendWrapper {
    public static final Parcelable.Creator<BookRecommendWrapper> CREATOR = new BookRecommendWrapperCreator();
    private BookWrapper bookWrapper;
    private int readerCount;

    public BookRecommendWrapper(JSONObject json) {
        super(json);
        this.type = 4;
        if (json != null) {
            // When json is null, bookWrapper stays null and readerCount stays 0.
            this.bookWrapper = new BookWrapper(json.optJSONObject("bookWrapper"));
            // A missing count reads as 0.
            this.readerCount = json.optInt("readerCount");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            // The book is added only when present, but readerCount is always written; any
            // exception returns null.
            json = super.toJson();
            if (this.bookWrapper != null) {
                json.put("bookWrapper", this.bookWrapper.toJson());
            }
            json.put("readerCount", this.readerCount);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public BookWrapper getBookWrapper() {
        return this.bookWrapper;
    }

    public int getReaderCount() {
        return this.readerCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, then the book, then the count; the Parcel constructor reads them
        // in this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.bookWrapper, flags);
        dest.writeInt(this.readerCount);
    }

    protected BookRecommendWrapper(Parcel in) {
        super(in);
        this.bookWrapper = (BookWrapper) in.readParcelable(BookWrapper.class.getClassLoader());
        this.readerCount = in.readInt();
    }
}
