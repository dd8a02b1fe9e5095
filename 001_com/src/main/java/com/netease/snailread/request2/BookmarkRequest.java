/*
 * Syncs a book's bookmarks with the server and applies each reply to the local bookmark store.
 * Factories set the type for load, add or delete. execute() sends the call on its own, while
 * getBatchEntry() describes the same call as JSON for a batch, and both build the body through
 * buildPayload(). onSuccess checks the reply's code, then acts by type: for add it copies server
 * ids and times onto matching local bookmarks, for load it rebuilds the book's local list from the
 * server's, and for delete it removes local entries by remark.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 书签请求
 */
public class BookmarkRequest extends com.netease.snailread.bitmap.ApiRequest {
	private String bookId = null;
	
	/**
	 * Converts between local and server bookmark forms. It is opened just before a conversion and
	 * released right after, and syncBookmarks needs onSuccess to have set it beforehand.
	 */
	private BookPageCache bookmarkStore = null;
	private List<BookMark> bookmarks = null;

	protected BookmarkRequest(int type) {
		super(type);
	}
	/**
	 * 加载书签
	 */
	public static BookmarkRequest loadBookmarks(String bookId) {
		BookmarkRequest request = new BookmarkRequest(1120);
		request.bookId = bookId;

		return request;
	}
	/**
	 * 添加书签
	 */
	public static BookmarkRequest addBookmarks(String bookId, List<BookMark> bookmarks) {
		BookmarkRequest request = new BookmarkRequest(1121);
		request.bookId = bookId;
		request.bookmarks = bookmarks;

		return request;
	}
	/**
	 * 删除书签
	 */
	public static BookmarkRequest deleteBookmarks(List<BookMark> bookmarks) {
		// No book id is set here. The server call uses each bookmark's localId, and the local
		// cleanup uses each bookmark's remark.
		BookmarkRequest request = new BookmarkRequest(1122);
		request.bookmarks = bookmarks;

		return request;
	}

	@Override
	public void execute() {
		Request request = null;
		
		switch (getType()) {
			case 1120:
				request = ApiRequest.get("/bookmark.json");
				request.addQueryParam("bookId", bookId);

				notifyResult(request);
				break;
			case 1121:
				request = ApiRequest.postJson("/bookmark/add.json");
				// An empty list posts status 0 and sends nothing, so the request built above goes
				// unused.
				if (bookmarks == null || bookmarks.size() == 0) {
					postStatus(0, null);
					return;
				}

				request.setBody(buildPayload());
				notifyResult(request);

				break;
			case 1122:
				request = ApiRequest.post("/bookmark/del.json");
				if (bookmarks == null || bookmarks.size() == 0) {
					postStatus(0, null);
					return;
				}

				String remarks = buildPayload();
				// buildPayload gives null when no bookmark has a nonzero localId, which is the
				// server id that saveBookmarks copies in. In that case a null result is posted
				// instead of a call.
				if (remarks == null) {
					postResult(0, null);
					return;
				}

				request.setBody("bookMarkIds=" + remarks);
				notifyResult(request);

				break;
		}
	}
	
	/**
	 * Returns the same call that execute() would send, as JSON text with url and method, plus body
	 * and contentType for the two posts. Type 1122 with no usable ids returns null, and so does
	 * any type with no case.
	 */
	@Override
	public String getBatchEntry() {
		JSONObject obj = null;
		
		try {
			switch (getType()) {
				case 1120:
					obj = new JSONObject();
					obj.put("url", "/bookmark.json?bookId=" + bookId);
					obj.put("method", "GET");
					
					break;
				case 1121:
					obj = new JSONObject();
					obj.put("url", "/bookmark/add.json");
					obj.put("method", "POST");
					obj.put("body", buildPayload());
					obj.put("contentType", "application/json");
					
					break;
				case 1122:
					String remarks = buildPayload();
					if (remarks == null) {
						return null;
					}
					
					obj = new JSONObject();
					obj.put("url", "/bookmark/del.json");
					obj.put("method", "POST");
					obj.put("body", "bookMarkIds=" + remarks);
					obj.put("contentType", "application/x-www-form-urlencoded");

					break;
			}
		} catch (Exception e) {
			// whatever was built so far is still returned
		}
		
		return obj != null ? obj.toString() : null;
	}
	
	/**
	 * For type 1121, returns a JSON array with one server entity per bookmark. For type 1122,
	 * returns the distinct nonzero localIds joined by commas in first-seen order, so ids 5, 0, 5,
	 * 8 give "5,8". Returns null for an empty list, for no usable ids, or for any other type.
	 */
	String buildPayload() {
		String payload = null;
		BookMark bookMark = null;
		
		switch (getType()) {
			case 1121:
				if (bookmarks != null && bookmarks.size() > 0) {
					JSONArray array = new JSONArray();
					for (Iterator<BookMark> it = bookmarks.iterator(); it.hasNext();) {
						bookMark = it.next();

						bookmarkStore = new BookPageCache(bookId, "application/prisbookcontainer");
						com.netease.snailread.entity.BookMark entity = bookmarkStore.toNoteEntity(bookMark);
						bookmarkStore.release();

						array.put(entity.toJson());
					}

					payload = array.toString();
				}

				break;
			case 1122:
				if (bookmarks != null && bookmarks.size() > 0) {
				    ArrayList<Long> ids = new ArrayList<Long>();
					for (Iterator<BookMark> it = bookmarks.iterator(); it.hasNext();) {
						bookMark = it.next();
						if (bookMark.localId != 0 && !ids.contains(bookMark.localId)) {
							ids.add(bookMark.localId);
						}
					}

					if (ids.size() > 0) {
						for (long id : ids) {
							payload = payload == null ? (id + "") : (payload + "," + id);
						}
					}
				}
				
				break;
		}

		return payload;
	}

	@Override
	public void onFailure(int errorCode, Object obj) {
		super.onFailure(errorCode, obj);
	}

	@Override
	public void onSuccess(int statusCode, Object obj) {
		JSONObject result = null;

		if (obj == null || !(obj instanceof JSONObject)) {
			onFailure(0, null);
			return;
		}
		
		result = (JSONObject) obj;
		int code = result.optInt("code", -1);
		if (code != 0) {
			onFailure(0, null);
			return;
		}
		
		switch (getType()) {
			case 1120:
			case 1121:
				JSONArray list = result.optJSONArray("bookMarks");
				// Returning here skips syncBookmarks, so a load that finds no server bookmarks
				// leaves the local list as it was.
				if (list == null || list.length() <= 0) {
					// no bookmarks!
					postResult(0, null);
					return;
				}
				
				List<com.netease.snailread.entity.BookMark> bookmarks = new ArrayList<com.netease.snailread.entity.BookMark>();
				int len = list.length();
				for (int i = 0; i < len; i++) {
					JSONObject bookmarkJson = list.optJSONObject(i);
					if (bookmarkJson != null) {
						bookmarks.add(new com.netease.snailread.entity.BookMark(bookmarkJson));
					}
				}
				
				// syncBookmarks converts through this field, so it must be opened first. It is
				// released once saving or syncing is done.
				bookmarkStore = new BookPageCache(bookId, "application/prisbookcontainer");
				if (getType() == 1121) {
					saveBookmarks(bookmarks);
				} else {
					syncBookmarks(bookmarks);
				}
				bookmarkStore.release();

				postResult(0, null);
				break;
			case 1122:
				if (this.bookmarks != null && this.bookmarks.size() > 0) {
				    ArrayList<String> remarks = new ArrayList<String>();
					
					for (BookMark bookMark : this.bookmarks) {
						remarks.add(bookMark.remark);
					}
					
					BookFacade.deleteByIds(remarks);
				}
				
				postResult(0, null);
				break;
		}
	}

	@Override
	public ResultTask newTask(Object result, int mode, int code) {
		return new JsonObjectTask(this, result, mode, code);
	}

	/**
	 * Matches active local bookmarks to server entries where remark equals clientBookMarkId,
	 * keeping the first server entry for each id. Each match gets status 0, serverTime from
	 * createTime and localId from bookMarkId, and only the matches are written back.
	 */
	private void saveBookmarks(List<com.netease.snailread.entity.BookMark> bookmarks) {
		if (bookmarks == null || bookmarks.size() == 0) {
			return;
		}

		Map<String, com.netease.snailread.entity.BookMark> bookmarkMap = new HashMap<String, com.netease.snailread.entity.BookMark>();
		if (bookmarks != null) {
			for (com.netease.snailread.entity.BookMark bookmark : bookmarks) {
				if (!bookmarkMap.containsKey(bookmark.clientBookMarkId)) {
					bookmarkMap.put(bookmark.clientBookMarkId, bookmark);
				}
			}
		}

		List<BookMark> replaces = new ArrayList<BookMark>();
		BookMark[] array = BookFacade.getActiveBookMarks(bookId);
		if (array != null) {
			int len = array.length;
			for (int i = 0; i < len; i++) {
				String name = array[i].remark;
				if (name != null && bookmarkMap.containsKey(name)) {
					array[i].status = 0;
					array[i].serverTime = bookmarkMap.get(name).createTime;
					array[i].localId = bookmarkMap.get(name).bookMarkId;

					replaces.add(array[i]);
				}
			}
		}

		if (replaces.size() > 0) {
			BookFacade.updateBookMarks(bookId, replaces);
		}
	}
	
	/**
	 * Local status-2 entries cancel their server counterparts. Each server entry becomes a model,
	 * or a direct model with status 3 when toNoteModel gives null. Local status 0 or 1 entries
	 * survive only if their remark is absent from the server list and their serverTime is 0.
	 * Duplicates are kept, marked status 2, only when they carry a serverTime. The book's local
	 * list is then replaced by the result.
	 */
	private void syncBookmarks(List<com.netease.snailread.entity.BookMark> bookmarks) {
		if (bookmarks == null) {
			return;
		}
		
		BookMark bookMark = null;
		
		// find deleted bookmarks
		BookMark[] bookMarksArray = BookFacade.getActiveBookMarks(bookId);
		List<String> bookmarksDeletedList = new ArrayList<String>();
		List<BookMark> bookMarksLocal = new ArrayList<BookMark>();
		
		if (bookMarksArray != null) {
			for (BookMark bookmark : bookMarksArray) {
				if (bookmark.status == 2) {
					bookmarksDeletedList.add(bookmark.remark);
				} else if (bookmark.status == 1 || bookmark.status == 0) {
					bookMarksLocal.add(bookmark);
				}
			}
		}

		int len = bookmarks.size();
		// Runs backwards so that removing by index does not skip elements. This shrinks the list
		// that onSuccess parsed.
		for (int i = len - 1; i >= 0; i--) {
			if (bookmarksDeletedList.contains(bookmarks.get(i).clientBookMarkId)) {
				bookmarks.remove(i);
			}
		}
		
		List<String> remarks = new ArrayList<String>();
		List<BookMark> bookMarksNew = new ArrayList<BookMark>();
		List<BookMark> bookMarkDirects = new ArrayList<BookMark>();

		len = bookmarks.size();
		for (int i = 0; i < len; i++) {
			com.netease.snailread.entity.BookMark bookmark = bookmarks.get(i);
			remarks.add(bookmark.clientBookMarkId);
			
			if ((bookMark = bookmarkStore.toNoteModel(bookmark)) == null) {
				bookMark = bookmarkStore.toNoteModelDirect(bookmark);
				bookMark.status = 3;
				
				bookMarkDirects.add(bookMark);
			} else {
				bookMarksNew.add(bookMark);
			}
		}
		
		for (int i = bookMarksLocal.size() - 1; i >= 0; i--) {
			bookMark = bookMarksLocal.get(i);
			if (bookMark.serverTime != 0 && !remarks.contains(bookMark.remark)) {
				// this bookmark has sync to server and is not in server list, deleted
				bookMarksLocal.remove(i);
			}
			
			if (remarks.contains(bookMark.remark)) {
				bookMarksLocal.remove(i);
			}
		}
		
		bookMarksNew.addAll(bookMarksLocal);
		
		List<BookMark> duplicates = new ArrayList<BookMark>();
		List<BookMark> results = BookMark.moveDuplicates(bookMarksNew, duplicates);

		len = duplicates.size();
		for (int i = 0; i < len; i++) {
			bookMark = duplicates.get(i);
			if (bookMark.serverTime != 0) {
				bookMark.status = 2;
				results.add(bookMark);
			}
		}

		results.addAll(bookMarkDirects);
		// Deletes, then adds, so the book's local set is replaced rather than merged.
		BookFacade.deleteBookMarks(bookId);

		BookFacade.addBookMarks(bookId, results);
	}
}
