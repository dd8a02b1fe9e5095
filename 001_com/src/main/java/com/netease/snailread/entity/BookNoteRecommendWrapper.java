/*
 * Recommendation about a book note, together with the note's book. The note has no JSON key of its
 * own: it is decoded from the recommend's attach-info string, while the book comes from the
 * "bookWrapper" key.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class BookNoteRecommendWrapper extends RecommendWrapper {
    public static final Parcelable.Creator<BookNoteRecommendWrapper> CREATOR = new BookNoteRecommendWrapperCreator();
    private BookNoteEntity bookNote;
    private BookWrapper bookWrapper;

    public BookNoteRecommendWrapper(JSONObject json) {
        super(json);
        this.type = 3;
        Recommend recommend = getRecommend();
        // A missing recommend or empty attach info leaves bookNote null. A string that is not
        // valid JSON throws, the exception is swallowed, and the result is the same.
        if (!(recommend == null || TextUtils.isEmpty(recommend.getAttachInfo()))) {
            try {
                this.bookNote = new BookNoteEntity(new JSONObject(recommend.getAttachInfo()));
            } catch (Exception e) {
            }
        }
        this.bookWrapper = new BookWrapper(json.optJSONObject("bookWrapper"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            // Adds only the book wrapper to the base JSON; bookNote is not written here.
            jsonObject = super.toJson();
            if (this.bookWrapper != null) {
                jsonObject.put("bookWrapper", this.bookWrapper.toJson());
            }
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public BookNoteEntity getBookNote() {
        return this.bookNote;
    }

    public BookWrapper getBookWrapper() {
        return this.bookWrapper;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, then the note, then the book; the Parcel constructor reads them
        // in this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.bookNote, flags);
        dest.writeParcelable(this.bookWrapper, flags);
    }

    protected BookNoteRecommendWrapper(Parcel in) {
        super(in);
        this.bookNote = (BookNoteEntity) in.readParcelable(BookNoteEntity.class.getClassLoader());
        this.bookWrapper = (BookWrapper) in.readParcelable(BookWrapper.class.getClassLoader());
    }
}
