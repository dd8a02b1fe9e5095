package com.netease.snailread.enumeration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kinds of remark on a book list item. Parcelled as the ordinal, so the order stays fixed.
 */
public enum BLIRemarkType implements Parcelable {
    TEXT,
    IMAGE,
    BOOK_NOTE,
    BOOK_CONTENT,
    DEFAULT_RECOMMEND;

    public static final Creator<BLIRemarkType> CREATOR = new RemarkTypeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
