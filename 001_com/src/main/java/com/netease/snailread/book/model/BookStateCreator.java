/*
 * Parcelable creator for BookState: createFromParcel builds one through the BookState(Parcel)
 * constructor, and newArray returns a BookState array of the given size with null slots.
 */
package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BookStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return readFromParcel(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newBookStateArray(size);
	}

	public BookState readFromParcel(Parcel in) {
		return new BookState(in);
	}

	public BookState[] newBookStateArray(int size) {
		return new BookState[size];
	}

}
