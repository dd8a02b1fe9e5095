/*
 * Holds one page of a bookshelf as returned by the server: a total count, a next-page address and
 * the book wrappers. The books list of BookState is set locally through setBooks. It is neither
 * read from JSON nor written to a parcel, so it is null after either path.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookShelf implements Parcelable {
    private int totalCount;
    private String nextUrl;
    private List<BookWrapper> bookWrappers;
    //====以下属性不是服务器下发的
    private List<BookState> books;

    public BookShelf() {
    }

    /**
     * bookWrappers stays null when "bookWrappers" is absent, and it becomes an empty list when the
     * array is present but empty. An entry that is not an object passes null to BookWrapper's
     * constructor.
     */
    public BookShelf(JSONObject response) {
        if (response != null) {
            this.totalCount = response.optInt("totalCount");
            this.nextUrl = JsonUtils.getString(response, "nextUrl");
            JSONArray array = response.optJSONArray("bookWrappers");
            if (array != null) {
                this.bookWrappers = new ArrayList<>();
                for (int i = 0, len = array.length(); i < len; ++i) {
                    this.bookWrappers.add(new BookWrapper(array.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * Reads in writeToParcel's order. createTypedArrayList returns null for a list written as
     * null, so a missing wrapper list stays null.
     */
    protected BookShelf(Parcel in) {
        this.totalCount = in.readInt();
        this.nextUrl = in.readString();
        this.bookWrappers = in.createTypedArrayList(BookWrapper.CREATOR);
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<BookWrapper> getBookWrappers() {
        return bookWrappers;
    }

    public List<BookState> getBooks() {
        return books;
    }

    public void setBooks(List<BookState> books) {
        this.books = books;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the three server fields are written. books is left out, so it is null after a parcel
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCount);
        dest.writeString(this.nextUrl);
        dest.writeTypedList(this.bookWrappers);
    }

    public static final Creator<BookShelf> CREATOR = new BookShelfCreator();
}
