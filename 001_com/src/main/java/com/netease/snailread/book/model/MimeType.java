package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of a book's file, as a mime string ("application/prisbookcontainer" for a book whose
 * chapters are downloaded as separate archives). The reader picks its book source by it.
 */
public class MimeType implements Parcelable {

	public static final Creator CREATOR = new MimeTypeCreator();

	public static final String CONTAINER = "application/prisbookcontainer";

	/** A book read from the server chapter by chapter. */
	public static final MimeType ONLINE = new MimeType(CONTAINER);

	private final String name;

	private MimeType(String name) {
		this.name = name;
	}

	MimeType(Parcel in) {
		this.name = in.readString();
	}

	/**
	 * Null for a null or empty string.
	 */
	public static MimeType parse(String mime) {
		if (mime == null || mime.trim().length() == 0) {
			return null;
		}
		return new MimeType(mime.trim().toLowerCase());
	}

	/**
	 * The type for a book state's file type; a book with none is read online.
	 */
	public static MimeType fromType(String fileType) {
		MimeType type = parse(fileType);
		return type != null ? type : ONLINE;
	}

	public String getName() {
		return name;
	}

	public boolean isContainer() {
		return CONTAINER.equals(name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MimeType && name.equals(((MimeType) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}
}
