/*
 * Flat catalog entry for one chapter of a book, holding its ids, title, key material, position and
 * download flags. toChapter converts it into the BookChapter the reader uses, carrying the state
 * int across unchanged; both classes treat 1 as ready.
 */
package com.netease.snailread.book.model;

import android.text.TextUtils;

public class BookCatalog {

	public int id;
	public String uuid;
	public String title;
	public String bookId;
	public String cipher;
	public String nonce;
	public String chapterId;
	public String contentKey;
	public long wordCount;
	public String parentId;
	public int index;
	public int level;
	public boolean downloaded;
	public boolean needUpdateContent;
	public String anchorId;
	private int state;

	/**
	 * Copies position, ids, title, word count, download flag and state; bookId, cipher, nonce,
	 * contentKey, parentId and needUpdateContent are not carried, so the chapter keeps "" for
	 * contentKey and nonce.
	 */
	public BookChapter toChapter() {
		BookChapter chapter = new BookChapter(index, level);
		chapter.wordCount = wordCount;
		chapter.chapterId = chapterId;
		chapter.title = title;
		chapter.id = id;
		chapter.downloaded = downloaded;
		// htmlFile is uuid plus .html with #anchorId appended when an anchor is set, e.g. uuid c7
		// and anchor p3 give c7.html#p3; a null uuid yields null.html.
		chapter.htmlFile = uuid + ".html";
		chapter.setState(getState());
		if (anchorId != null && !TextUtils.isEmpty(anchorId)) {
			chapter.htmlFile = chapter.htmlFile + "#" + anchorId;
		}
		return chapter;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isReady() {
		return state == 1;
	}

	@Override
	public String toString() {
		return "BookCatalog{" +
				"mId=" + id +
				", mUUID='" + uuid + '\'' +
				", mTitle='" + title + '\'' +
				", mBookId='" + bookId + '\'' +
				", mCipher='" + cipher + '\'' +
				", mNonce='" + nonce + '\'' +
				", mChapterId='" + chapterId + '\'' +
				", mContentKey='" + contentKey + '\'' +
				", mWordCount=" + wordCount +
				", mParentId='" + parentId + '\'' +
				", mIndex=" + index +
				", mLevel=" + level +
				", mDownloaded=" + downloaded +
				", mNeedUpdateContent=" + needUpdateContent +
				", mAnchorId='" + anchorId + '\'' +
				'}';
	}
}
