/*
 * Parcelable creator for TextSearchInfo: createFromParcel builds one via the
 * TextSearchInfo(Parcel) constructor, and newArray returns a TextSearchInfo array of the requested
 * size with null entries.
 */
package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TextSearchInfoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return readFromParcel(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newTextSearchInfoArray(size);
	}

	public TextSearchInfo readFromParcel(Parcel in) {
		return new TextSearchInfo(in);
	}

	public TextSearchInfo[] newTextSearchInfoArray(int size) {
		return new TextSearchInfo[size];
	}

}
