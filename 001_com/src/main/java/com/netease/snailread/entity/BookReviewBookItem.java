/*
 * Represents one book entry inside a review. It carries the book as a BookWrapper, plus a bookId
 * string when built locally from a BookState. It extends the base item's JSON and parcel forms
 * with these two fields.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.misc.BookEntityConverter;

import org.json.JSONObject;

public class BookReviewBookItem extends BookReviewItem {

    private BookWrapper bookWrapper;
    private String bookId;

    public BookReviewBookItem(BookState bookState) {
        // Both the converted wrapper and the raw id are kept. getBookId prefers the wrapper's book
        // id and falls back to this string.
        bookWrapper = BookEntityConverter.toBookWrapper(bookState);
        bookId = bookState.bookId;
        resourceType = "Book";
    }

    /**
     * The JSON form reads only the wrapper, so bookId stays null here and getBookId depends on the
     * wrapper's book.
     */
    public BookReviewBookItem(JSONObject o) {
        super(o);
        if (o != null) {
            bookWrapper = new BookWrapper(o.optJSONObject("bookWrapper"));
        }
    }

    public BookWrapper getBookWrapper() {
        return bookWrapper;
    }

    public String getBookId() {
        return bookWrapper != null && bookWrapper.getBook() != null ? bookWrapper.getBook().bookId : bookId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            if (object == null) {
                object = new JSONObject();
            }
            if (bookWrapper != null) {
                object.put("bookWrapper", bookWrapper.toJson());
            }
            // bookId is written as a number. For example, "12345" becomes 12345, while a
            // non-numeric id fails to parse and the key is left out with no error.
            if (!TextUtils.isEmpty(bookId)) {
                try {
                    object.put("bookId", Long.parseLong(bookId));
                } catch (Exception e) {
                    // ignore
                }
            }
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
     * The super call must come first because the base fields precede bookId and the wrapper in the
     * parcel, matching writeToParcel's order.
     */
    protected BookReviewBookItem(Parcel in) {
        super(in);
        bookId = in.readString();
        bookWrapper = in.readParcelable(BookWrapper.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bookId);
        dest.writeParcelable(bookWrapper, flags);
    }

    public static final Creator<BookReviewBookItem> CREATOR = new BookReviewBookItemCreator();
}
