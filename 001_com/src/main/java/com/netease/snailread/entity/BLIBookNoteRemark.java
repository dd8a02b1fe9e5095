/*
 * A book-list remark of type BookNote that wraps a BookNoteEntity, the user's note on marked text.
 * It can come from a server JSON object, from a BookTag through fromTag, or from a Parcel, and
 * getNoteText and getNoteSource expose the note's remark and markText. toJson nests the note under
 * bookNote beside the type.
 */
package com.netease.snailread.entity;

import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.cache.BookPageCache;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.enumeration.BLIRemarkType;
import com.netease.snailread.util.JsonUtils;

public class BLIBookNoteRemark extends BLIBaseRemark {

    /**
     * Starts with an empty BookNoteEntity, so setNote and the getters act on it right away.
     */
    public BLIBookNoteRemark(){
        super();
        type = "BookNote";
        remarkType = BLIRemarkType.BOOK_NOTE;
        bookNote = new BookNoteEntity();
    }

    /**
     * type is taken from the JSON rather than fixed, while remarkType is always BOOK_NOTE; the
     * bookNote object is passed on even when it is missing. With a null json, bookNote stays null
     * and setNote does nothing.
     */
    public BLIBookNoteRemark(org.json.JSONObject json) {
        if(json != null) {
            type = JsonUtils.getString(json, "type");
            remarkType = BLIRemarkType.BOOK_NOTE;

            org.json.JSONObject bookNoteJson = json.optJSONObject("bookNote");
            bookNote = new BookNoteEntity(bookNoteJson);
        }
    }

    @Override
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject();
            json.put("type", type);
            // A missing note is written as an empty string under bookNote.
            json.put("bookNote", bookNote != null ? bookNote.toJson() : "");
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Both getters return null when no note is held.
     */
    public String getNoteText() {
        return bookNote != null ? bookNote.remark : null;
    }

    public String getNoteSource() {
        return bookNote != null ? bookNote.markText : null;
    }



    @Override
    public BLIRemarkType getRemarkType() {
        return remarkType;
    }

    private BookNoteEntity bookNote;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order type, remarkType, bookNote must match writeToParcel.
     */
    protected BLIBookNoteRemark(Parcel in) {
        type = in.readString();
        remarkType = in.readParcelable(BLIRemarkType.class.getClassLoader());
        bookNote = in.readParcelable(BookNoteEntity.class.getClassLoader());
    }

    public static final Creator<BLIBookNoteRemark> CREATOR = new BLIBookNoteRemarkCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(remarkType, flags);
        dest.writeParcelable(bookNote, flags);
    }

    @Override
    public String toString() {
        return "BLIBookNoteRemark";
    }

    /** The note the remark quotes. */
    public BookNoteEntity getNoteData() {
        return bookNote;
    }

    /** Sets the note's own text (the remark on the marked text). */
    public void setNote(String note) {
        if (bookNote != null) {
            bookNote.remark = note;
        }
    }

    /** A remark quoting the user's note, as the book list editor adds it. */
    public static BLIBookNoteRemark fromTag(BookTag tag) {
        BLIBookNoteRemark remark = new BLIBookNoteRemark();
        remark.bookNote = BookPageCache.tagToEntity(tag);
        return remark;
    }
}
