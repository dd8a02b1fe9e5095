/*
 * Pairs a book note with its label names for JSON and parcel transfer. Label arrays map to
 * String[] in both directions, and an empty array is treated the same as none.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookNoteWrapper implements Parcelable {
    public static final Parcelable.Creator<BookNoteWrapper> CREATOR = new BookNoteWrapperCreator();
    public BookNoteEntity bookNote;
    public String[] labelNames;

    public BookNoteWrapper() {
    }

    public BookNoteWrapper(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.bookNote = new BookNoteEntity(jsonObject.optJSONObject("bookNote"));
            this.labelNames = parseLabelNames(jsonObject.optJSONArray("labelNames"));
        }
    }

    /**
     * Returns null for a missing or empty array rather than a zero-length one. optString turns
     * non-string elements into their text, so a number 7 becomes "7".
     */
    String[] parseLabelNames(JSONArray array) {
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                String[] names = new String[length];
                for (int i = 0; i < length; i++) {
                    names[i] = array.optString(i);
                }
                return names;
            }
        }
        return null;
    }

    public JSONObject toJson() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // A null bookNote throws here, and the method returns null.
            jsonObject.put("bookNote", this.bookNote.toJson());
            jsonObject.put("labelNames", labelNamesToJson());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray labelNamesToJson() {
        // Null is returned when there are no labels, and put with null drops the "labelNames" key,
        // so empty labels disappear from the output.
        if (this.labelNames == null || this.labelNames.length == 0) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (Object name : this.labelNames) {
                jsonArray.put(name);
            }
            return jsonArray;
        } catch (Exception e) {
            return null;
        }
    }

    protected BookNoteWrapper(Parcel in) {
        this.bookNote = (BookNoteEntity) in.readParcelable(BookNoteEntity.class.getClassLoader());
        // createStringArray returns null when a null array was written, which matches
        // parseLabelNames returning null for no labels.
        this.labelNames = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bookNote, flags);
        dest.writeStringArray(this.labelNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
