/*
 * Reader-side chapter model created with a fixed index and level, with public fields for ids, file
 * name and counts; its private state can only be set here and reports ready only when it is 1.
 */
package com.netease.snailread.book.model;

public class BookChapter {

	private int state = 0;

	public int id;
	public String title = "";
	public String htmlFile = "";
	public String chapterId = "";
	public String contentKey = "";
	public String nonce = "";
	public int parentId;
	public int sequence;
	public int sortOrder = 0;

	public long wordCount;
	public int chapterType = 0;
	public int pageTotal = 0;
	public boolean downloaded = false;

	public int index;
	public int level;

	public BookChapter(int index, int level) {
		this.index = index;
		this.level = level;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isReady() {
		return state == 1;
	}
}
