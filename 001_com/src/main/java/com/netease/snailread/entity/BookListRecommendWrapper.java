package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Recommendation wrapping one book list. Its type is always 5.
 */
public class BookListRecommendWrapper extends RecommendWrapper {
    public static final Parcelable.Creator<BookListRecommendWrapper> CREATOR = new BookListRecommendWrapperCreator();
    private BLWrapper bookList;

    public BookListRecommendWrapper(JSONObject json) {
        super(json);
        this.type = 5;
        if (json != null) {
            this.bookList = new BLWrapper(json.optJSONObject("bookListWrapper"));
        }
    }

    /**
     * Returns null when the base JSON is null (put then throws) or when any put fails.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = super.toJson();
            if (this.bookList != null) {
                // Uses the same key the constructor reads, so the output can be parsed back.
                json.put("bookListWrapper", this.bookList.toJson());
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public BLWrapper getBookList() {
        return this.bookList;
    }

    /**
     * False when there is no list, no creator, or either uuid is null. Otherwise true only on an
     * exact string match.
     */
    public boolean isCreatedBy(String uuid) {
        if (this.bookList == null || this.bookList.getCreator() == null) {
            return false;
        }
        String creatorUuid = this.bookList.getCreator().getUuid();
        if (uuid == null || creatorUuid == null || !uuid.equals(creatorUuid)) {
            return false;
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, then the list, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.bookList, flags);
    }

    protected BookListRecommendWrapper(Parcel in) {
        super(in);
        this.bookList = (BLWrapper) in.readParcelable(BLWrapper.class.getClassLoader());
    }
}
