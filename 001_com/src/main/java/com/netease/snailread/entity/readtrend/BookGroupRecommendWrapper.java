/*
 * Holds a feed item made of a list of book wrappers, read from the JSON array bookWrappers or from
 * a Parcel and written back the same two ways. Both constructors call the base first and then set
 * type 9; the list is the only extra state.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RecommendWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookGroupRecommendWrapper extends RecommendWrapper {

    private List<BookWrapper> bookWrappers;

    public BookGroupRecommendWrapper(JSONObject json) {
        super(json);
        type = 9;

        JSONArray booksArray = json.optJSONArray("bookWrappers");
        // Without the array the list stays null, and toJson then writes only the base fields.
        if (booksArray != null) {
            int count = booksArray.length();
            bookWrappers = new ArrayList<>(count);

            for (int i = 0; i < count; ++i) {
                try {
                    // An entry that is not a JSON object throws here and is skipped after its
                    // trace prints, so three entries with one bad one give a list of two.
                    bookWrappers.add(new BookWrapper(booksArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        if (bookWrappers == null) return json;
        try {
            int count = bookWrappers.size();
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < count; i++){
                jsonArray.put(bookWrappers.get(i).toJson());
            }
            json.put("bookWrappers", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public BookGroupRecommendWrapper(Parcel in) {
        super(in);
        type = 9;

        // Reads the list that writeTypedList wrote, which must come right after the base fields in
        // both methods.
        bookWrappers = in.createTypedArrayList(BookWrapper.CREATOR);
    }

    public static final Parcelable.Creator<BookGroupRecommendWrapper> CREATOR = new BookGroupRecommendWrapperCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(bookWrappers);
    }

    public List<BookWrapper> getBookWrappers() {
        return bookWrappers;
    }
}
