package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hit of a full-text search in a book: where it is (chapter, page, element range of the
 * match) and the snippet of text around it shown in the result list.
 */
public class TextSearchInfo implements Parcelable {

	public static final Creator<TextSearchInfo> CREATOR = new TextSearchInfoCreator();

	public String chapterId;
	public int chapterIndex;
	public int pageIndex;
	/** First and last element index of the match in its page; the last is inclusive. */
	public int matchStart;
	public int matchEnd;
	public String snippet;
	public int snippetStart;
	public int snippetEnd;
	public float relevance;

	public TextSearchInfo() {
	}

	TextSearchInfo(Parcel in) {
		chapterId = in.readString();
		chapterIndex = in.readInt();
		pageIndex = in.readInt();
		matchStart = in.readInt();
		matchEnd = in.readInt();
		snippet = in.readString();
		snippetStart = in.readInt();
		snippetEnd = in.readInt();
		relevance = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chapterId);
		dest.writeInt(chapterIndex);
		dest.writeInt(pageIndex);
		dest.writeInt(matchStart);
		dest.writeInt(matchEnd);
		dest.writeString(snippet);
		dest.writeInt(snippetStart);
		dest.writeInt(snippetEnd);
		dest.writeFloat(relevance);
	}
}
