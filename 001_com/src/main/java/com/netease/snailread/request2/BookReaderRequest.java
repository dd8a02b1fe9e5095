/*
 * Builds reader-related HTTP calls for one book and turns their JSON replies into results. A
 * factory sets the request type and fields, execute() picks the endpoint and query parameters by
 * that type and hands the request to notifyResult, and onSuccess parses the reply by the same
 * type. Type 1600 also keeps a per-book cache file, which is read before the call and rewritten
 * after a successful reply. Type 1602 posts a ParamBundle of the book id and a map from each
 * requested type to its count.
 */
package com.netease.snailread.request2;

import com.netease.http.cache.CacheManager;
import com.netease.http.core.Request;
import com.netease.snailread.entity.BookReaders;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.FileUtil2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookReaderRequest extends RequestBase {

	private long bookId;
	private int countType;
	private List<Integer> typeList;
	private String url;
	
	
	/**
	 * Computed once when the class loads, from the cache that is active then. A book's file is
	 * this prefix, then its id, then ".tmp", so book 42 gives book_reader_42.tmp.
	 */
	private static final String cachePrefix = CacheManager.getActiveCache().getDirPath()+"/book_reader_";
	
	protected BookReaderRequest(int type) {
		super(type);
	}
	
	public static BookReaderRequest countByType(long bookId, int type) {
		BookReaderRequest request = new BookReaderRequest(1602);
		request.bookId = bookId;
		request.countType = type;
		return request;
	}
	
	/**
	 * Same request type as countByType. A non-empty list takes precedence over countType.
	 */
	public static BookReaderRequest countByTypes(long bookId, List<Integer> types) {
		BookReaderRequest request = new BookReaderRequest(1602);
		request.bookId = bookId;
		request.typeList = types;
		return request;
	}
	
	@Override
	public void execute() {
		Request request = null;
		switch (getType()) {
		case 1600: {
			// serve the cached copy first, then refresh from the server
			StringBuilder builder = new StringBuilder(cachePrefix)
										.append(bookId)
										.append(".tmp");
			File file = new File(builder.toString());			
			if (file.exists()) {
				Object obj = FileUtil2.readObject(builder.toString());
				if (obj != null) {
					try {
						// A cached entry that is not valid JSON is only logged, and the network
						// request below still runs.
						JSONObject json = new JSONObject((String)obj);
						BookReaders readers = new BookReaders(json);
						readers.setLabel(bookId+"");
						postResult(0, readers);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			request = ApiRequest.get("/feed/book/reader.json");
			request.addQueryParam("bookId", bookId+"");
			request.addQueryParam("type", countType+"");
			break;
		}
		case 1601:{
			request = ApiRequest.get(url);
			break;
		}
		case 1602:
			request = ApiRequest.get("/feed/book/reader/count.json");
			request.addQueryParam("bookId", bookId+"");
			
			// Types are joined with commas, so [1, 3] becomes "1,3". With no list, the single
			// countType is sent.
			String typeStr = "";
			if (typeList != null && typeList.size() > 0) {
				boolean first = true;
				for (int type : typeList) {
					if (first) {
						first = false;
					} else {
						typeStr += ",";
					}
					typeStr += String.valueOf(type);
				}
			} else {
				typeStr = String.valueOf(countType);
			}

			request.addQueryParam("type", typeStr);
			break;
		}
		
		// request stays null only for a type that no case handles. In that case a status is posted
		// and the request finishes with no network call.
		if (request != null) {
			notifyResult(request);
		} else {
			postStatus(0, null);
			finish();
		}
	}


	
	@Override
	protected void onSuccess(int statusCode, Object obj) {
		super.onSuccess(statusCode, obj);
		
		if (obj != null && obj instanceof JSONObject) {			
			switch (getType()) {
			case 1600: {
				StringBuilder builder = new StringBuilder(cachePrefix)
											.append(bookId)
											.append(".tmp");
				// The raw reply is written before posting, so the next type-1600 run for this book
				// can serve it from the cache.
				FileUtil2.writeObject(obj.toString(), 
						builder.toString());
				
				BookReaders readers = new BookReaders((JSONObject)obj);
				readers.setLabel(bookId+"");
				postResult(statusCode, readers);
				break;
			}
			case 1601:{
				BookReaders readers = new BookReaders((JSONObject)obj);
				readers.setLabel(bookId+"");
				postResult(statusCode, readers);
				break;
			}
			case 1602:
				JSONObject json = (JSONObject)obj;
				Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
				// Every requested type gets an entry, and a type missing from the reply counts as
				// 0. For example, types [1, 3] with the reply {"1": 5} give {1=5, 3=0}.
				if (typeList!= null && typeList.size() > 0) {
					for (Integer t : typeList) {
						counts.put(t, json.optInt(String.valueOf(t), 0));
					}
				} else {
					int count = json.optInt(String.valueOf(countType), 0);
					counts.put(countType, count);
				}

				postResult(statusCode, new ParamBundle(bookId+"", counts));
				break;
				
			}
		}
	}
}
