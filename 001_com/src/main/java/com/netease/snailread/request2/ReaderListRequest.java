/*
 * Fetches one page of readers for a book, from the reader endpoint (type 1800) or the
 * followed-reader endpoint (type 1801), and posts them as a list of BookMomentEntity. The
 * factories store paging and filter values, and execute() copies them into query parameters.
 * onSuccess parses the readers array when the code is 0, and otherwise posts the server's code and
 * msg.
 */
package com.netease.snailread.request2;

import com.netease.snailread.entity.BookMomentEntity;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReaderListRequest extends RequestBase{

	private String bookId;
	private int listType;
	private int page;
	private int pageSize;
	
	protected ReaderListRequest(int type) {
		super(type);
	}
	
	/**
	 * The type argument is stored as listType and sent as the "type" query parameter. It is separate
	 * from the request type 1800.
	 */
	public static ReaderListRequest newReaderList(String bookId, int type, int page, int pageSize) {
		ReaderListRequest request = new ReaderListRequest(1800);
		request.bookId = bookId;
		request.listType  = type;
		request.page     = page;
		request.pageSize = pageSize;
		return request;
	}
	
	/**
	 * Takes the same values as newReaderList. Only the request type, and therefore the endpoint,
	 * differs.
	 */
	public static ReaderListRequest newFollowedReaderList(String bookId, int type, int page, int pageSize) {
		ReaderListRequest request = new ReaderListRequest(1801);
		request.bookId = bookId;
		request.listType  = type;
		request.page     = page;
		request.pageSize = pageSize;
		return request;
	}

	@Override
	public void execute() {
		ApiRequest request = null;
		switch (getType()) {
		case 1800:
			request = ApiRequest.get("/feed/book/reader.json");
			request.addQueryParam("bookId", bookId);
			request.addQueryParam("type", String.valueOf(listType));
			request.addQueryParam("page", String.valueOf(page));
			request.addQueryParam("pageSize", String.valueOf(pageSize));
			break;
		case 1801:
			request = ApiRequest.get("/feed/book/reader/followed.json");
			request.addQueryParam("bookId", bookId);
			request.addQueryParam("type", String.valueOf(listType));
			request.addQueryParam("page", String.valueOf(page));
			request.addQueryParam("pageSize", String.valueOf(pageSize));
			break;
		}
		notifyResult(request);
	}
	
	
	@Override
	protected void onSuccess(int statusCode, Object obj) {
		JSONObject result = null;
		if (obj != null && obj instanceof JSONObject) {
			result = (JSONObject) obj;
			// optInt with no default gives 0 for a missing code, so a reply without a code is
			// parsed as a success.
			int code = result.optInt("code");
			if (code == 0) {
				switch (getType()) {
				case 1800:{
					List<BookMomentEntity> readers = new ArrayList<BookMomentEntity>();
					JSONArray ja = result.optJSONArray("readers");
					// Entries are converted one by one, keeping the server's order.
					for (int i=0; i<ja.length(); i++) {
						JSONObject readerJson = ja.optJSONObject(i);
						BookMomentEntity reader = new BookMomentEntity(readerJson);
						readers.add(reader);
					}
					postResult(0, readers);
					break;
				}
				case 1801:{
					List<BookMomentEntity> readers = new ArrayList<BookMomentEntity>();
					JSONArray ja = result.optJSONArray("readers");
					for (int i=0; i<ja.length(); i++) {
						JSONObject readerJson = ja.optJSONObject(i);
						BookMomentEntity reader = new BookMomentEntity(readerJson);
						readers.add(reader);
					}
					postResult(0, readers);
					break;
				}
				}
			} else {
				String errorMsg = result.optString("msg");
				// The server's code and msg pass through as the status.
				postStatus(code, errorMsg);
			}
		} else {
			// A reply that is not a JSONObject posts status 0 with the raw object.
			postStatus(0, obj);
		}
	}

}
