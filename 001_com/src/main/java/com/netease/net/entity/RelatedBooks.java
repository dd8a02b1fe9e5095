/*
 * Holds a titled group of books plus a link to more, built either from a JSON object or from a
 * Parcel. The Parcel constructor and writeToParcel must handle fields in the same order: title,
 * moreLink, then the book array.
 */
package com.netease.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedBooks implements Parcelable, Cloneable {

    public BookWrapper[] bookWrappers;
    public String title;
    public String moreLink;//跳转更多的链接

    public RelatedBooks(JSONObject json) {
        JSONArray arrayList = json.optJSONArray("bookWrappers");
        if (arrayList != null) {
            int len = arrayList.length();
            // An absent or empty "bookWrappers" array leaves the field null rather than an empty
            // array, so readers must null-check it.
            if (len > 0) {
                BookWrapper[] bookWrappers = new BookWrapper[len];
                for (int i = 0; i < len; i++) {
                    JSONObject jo = arrayList.optJSONObject(i);
                    bookWrappers[i] = new BookWrapper(jo);
                }
                this.bookWrappers = bookWrappers;
            }
        }
        this.title = JsonUtils.getString(json, "title");
        this.moreLink = JsonUtils.getString(json, "moreLink");
    }

    /**
     * Object.clone copies field references only, so the clone shares the same bookWrappers array
     * and its elements; it returns null if cloning throws.
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (Exception e) {
        }
        return obj;
    }

    protected RelatedBooks(Parcel in) {
        title = in.readString();
        moreLink = in.readString();
        // readParcelableArray yields a Parcelable[], so its elements are copied into a BookWrapper[]
        Parcelable[] parcelables = in.readParcelableArray(BookWrapper.class.getClassLoader());
        if (parcelables != null) {
            bookWrappers = new BookWrapper[parcelables.length];
            System.arraycopy(parcelables, 0, bookWrappers, 0, parcelables.length);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(moreLink);
        dest.writeParcelableArray(bookWrappers, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelatedBooks> CREATOR = new RelatedBooksCreator();
}
