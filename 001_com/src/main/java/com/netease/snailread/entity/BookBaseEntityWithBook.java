/*
 * Extends a parsed reply-comment entry with the book it refers to, read from the optional
 * "bookWrapper" object; getBook returns null when that object is absent.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class BookBaseEntityWithBook extends ReplyCommentEntry {
	protected BookWrapper book;

	public BookBaseEntityWithBook(JSONObject jsonObject) {
		super(jsonObject);
        JSONObject bookJson = jsonObject.optJSONObject("bookWrapper");
        if(bookJson != null){
		    book = new BookWrapper(bookJson);
        }
	}

	public BookWrapper getBook() {
		return book;
	}
}
