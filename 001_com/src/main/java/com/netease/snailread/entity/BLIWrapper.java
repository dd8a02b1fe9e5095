/*
 * Pairs a book-list item with its book and moves the pair between JSON and Android parcels. JSON
 * parsing builds both parts from the "item" and "bookWrapper" keys, and the parcel path writes and
 * reads them as nested parcelables.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BLIWrapper implements Parcelable {
    public static final Parcelable.Creator<BLIWrapper> CREATOR = new BLIWrapperCreator();
    private BLIEntity item;
    private BookWrapper bookWrapper;

    public BLIWrapper() {
    }

    /**
     * A null object leaves both fields null; otherwise both parts are constructed, even when their
     * keys are absent.
     */
    public BLIWrapper(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.item = new BLIEntity(jsonObject.optJSONObject("item"));
            this.bookWrapper = new BookWrapper(jsonObject.optJSONObject("bookWrapper"));
        }
    }

    protected BLIWrapper(Parcel in) {
        // Reads in the same order writeToParcel writes, book wrapper first and then item; changing
        // the order on one side alone breaks unparceling.
        this.bookWrapper = (BookWrapper) in.readParcelable(BookWrapper.class.getClassLoader());
        this.item = (BLIEntity) in.readParcelable(BLIEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bookWrapper, flags);
        dest.writeParcelable(this.item, flags);
    }

    public BLIEntity getItem() {
        return this.item;
    }

    public void setItem(BLIEntity entity) {
        this.item = entity;
    }

    public BookWrapper getBookWrapper() {
        return this.bookWrapper;
    }

    public void setBookWrapper(BookWrapper wrapper) {
        this.bookWrapper = wrapper;
    }

    @Override
    public String toString() {
        return "BLIWrapper{mBLIEntity=" + this.item + ", mBookWrapper=" + this.bookWrapper + '}';
    }
}
