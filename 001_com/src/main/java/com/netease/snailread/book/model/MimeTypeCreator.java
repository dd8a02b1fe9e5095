/*
 * Parcelable creator for MimeType: createFromParcel goes through the MimeType(Parcel) constructor,
 * and newArray returns a MimeType array of the requested size, all null.
 */
package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MimeTypeCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return readFromParcel(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newMimeTypeArray(size);
	}

	public MimeType readFromParcel(Parcel in) {
		return new MimeType(in);
	}

	public MimeType[] newMimeTypeArray(int size) {
		return new MimeType[size];
	}

}
