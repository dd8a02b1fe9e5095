/*
 * Represents a book note entry in a review, wrapping one BookNoteEntity. It can be built from the
 * entity, from a BookTag through BookPageCache, or from the item JSON, and it adds the note under
 * the "bookNote" key and as one parcelable slot.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.model.BookTag;

import org.json.JSONObject;

public class BookReviewNoteItem extends BookReviewItem {

    private BookNoteEntity bookNote;

    public BookReviewNoteItem(BookNoteEntity bookNote) {
        this.bookNote = bookNote;
        resourceType = "BookNote";
    }

    /**
     * optJSONObject gives null when "bookNote" is absent or not an object, and that null is passed
     * on to BookNoteEntity's constructor.
     */
    public BookReviewNoteItem(JSONObject o) {
        super(o);
        if (o != null) {
            bookNote = new BookNoteEntity(o.optJSONObject("bookNote"));
        }
    }

    public BookNoteEntity getBookNote() {
        return bookNote;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            if (object == null) {
                object = new JSONObject();
            }
            // If bookNote is null this call throws inside the try, so the whole result becomes
            // null.
            object.put("bookNote", bookNote.toJson());
        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    /**
     * Converts the tag with BookPageCache.tagToEntity and wraps the result, so resourceType is set
     * to "BookNote".
     */
    public static BookReviewNoteItem fromTag(BookTag tag) {
        BookNoteEntity bookNote = BookPageCache.tagToEntity(tag);
        return new BookReviewNoteItem(bookNote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BookReviewNoteItem(Parcel in) {
        super(in);
        bookNote = in.readParcelable(BookNoteEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(bookNote, flags);
    }

    public static final Creator<BookReviewNoteItem> CREATOR = new BookReviewNoteItemCreator();
}
