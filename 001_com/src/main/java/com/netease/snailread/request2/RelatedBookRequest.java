/*
 * Fetches content tied to a book, such as recommendations, book lists, activities, reviews and
 * related books, and turns each JSON reply into entity lists. execute() picks the endpoint and
 * parameters by request type, and onSuccess parses the matching array by the same type. Types
 * 2702, 2704 and 2707 fetch the stored url instead of a fixed path, and they share parsing with
 * 2701, 2703 and 2706. For most types, an empty id, id list or url posts a null result without
 * making a call.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.HttpHeader;
import com.netease.http.core.Request;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookEventEntity;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RelatedBookRequest extends RequestBase {
	private String  bookId = null;
	private String  url    = null;
	/**
	 * Sent as the pageSize parameter for type 2706.
	 */
	private int 	pageSize = 3;
	private List<String> bookIds = null;
	
	protected RelatedBookRequest(int type) {
		super(type);
	}
	
	/**
	 * Type 2705 sends the ids as a form. An empty or null list posts a null result without a call.
	 */
	public static RelatedBookRequest fetchActivitiesByIds(List<String> bookIds) {
		RelatedBookRequest request = new RelatedBookRequest(2705);
		request.bookIds = bookIds;
		return request;
	}
	
	public static RelatedBookRequest fetchBookReviews(String bookId) {
		RelatedBookRequest request = new RelatedBookRequest(2706);
		request.bookId = bookId;
		return request;
	}
	
	public static RelatedBookRequest fetchRelatedBooks(String bookId) {
		RelatedBookRequest request = new RelatedBookRequest(2708);
		request.bookId = bookId;
		return request;
	}
	
    @Override
    public void execute() {

    	Request request = null;
		switch(getType()) {
		case 2701:
			request = ApiRequest.get("/book/related/recommend.json");
			// The request is built before this check. An empty bookId drops it and posts a null
			// result instead.
			if (TextUtils.isEmpty(bookId)) {
				postResult(0, null);
				return;
			}
			request.addQueryParam("bookId", bookId);
			
			break;
		case 2702:
			if (TextUtils.isEmpty(url)) {
				postResult(0, null);
				return;
			}
			request = ApiRequest.get(url);
			break;
			
		case 2703:
			request = ApiRequest.get("/book/related/booklist.json");
			if (TextUtils.isEmpty(bookId)) {
				postResult(0, null);
				return;
			}
			request.addQueryParam("bookId", bookId);
			break;
			
		case 2704:
			if (TextUtils.isEmpty(url)) {
				postResult(0, null);
				return;
			}
			request = ApiRequest.get(url);
			break;

		case 2705:
			if (bookIds == null || bookIds.size() == 0) {
				postResult(0, null);
				return;
			}
			request = ApiRequest.postForm("/book/related/activity.json");
			// The id list is flattened to one string by JsonUtils.listToString and sent as the
			// form field bookIds.
			List<HttpHeader> params = new ArrayList<HttpHeader>();
			params.add(new HttpHeader("bookIds", JsonUtils.listToString(bookIds)));
			request.setBody(JsonUtils.formatParams(params));
			break;
		case 2706:
			request = ApiRequest.get("/book/related/bookreview.json");
			if (TextUtils.isEmpty(bookId)) {
				postResult(0, null);
				return;
			}
			request.addQueryParam("bookId", bookId);
			request.addQueryParam("simple", "true");
			request.addQueryParam("pageSize", Integer.toString(pageSize));
			break;
		case 2707:
			request = ApiRequest.get(url);
			break;
		case 2708:
			request = ApiRequest.get("/book/related/book.json");
			if (TextUtils.isEmpty(bookId)) {
				postResult(0, null);
				return;
			}
			request.addQueryParam("bookId", bookId);
			// Asks the server for a limit of 6 related books.
			request.addQueryParam("limit", "6");
			break;
		}
		
		// request is null here only for a type that no case handles. Then nothing is sent or
		// posted.
		if (request != null) {
			notifyResult(request);
		}
    }
    
    @Override
    public void onFailure(int errorCode, Object obj) {
    	// Also reached from onSuccess for non-JSON replies, which then post status 0.
    	postStatus(errorCode, obj);
    }
    
    @Override
    public void onSuccess(int statusCode, Object obj) {
    	
    	JSONObject result = null;
    	
    	if (obj != null && obj instanceof JSONObject) {
    		result = (JSONObject)obj;
    	} else {
    		onFailure(0, null);
    		return;
    	}
    	
		// Types 2701/2702 and 2703/2704 post a ParamBundle of the list and nextUrl, while 2705 and
		// 2708 post the bare list.
		switch(getType()) {
		case 2701:
		case 2702: {
			JSONArray list = result.optJSONArray("recommendWrappers");
			List<RecommendWrapper> recommendWrappers = new ArrayList<RecommendWrapper>();
			for (int index = 0; index < list.length(); index++) {
				RecommendWrapper recommendWrapper = RecommendWrapper.fromJson(list.optJSONObject(index));
				recommendWrappers.add(recommendWrapper);
			}
			
			String nextUrl = JsonUtils.getString(result, "nextUrl");
			ParamBundle bundle = new ParamBundle();
			// Key 1 holds the parsed list and key 2 holds the next page url.
			bundle.put(1, recommendWrappers);
			bundle.put(2, nextUrl);
			postResult(0, bundle);
			break;
		}
			
		case 2703:
		case 2704: {
			JSONArray list = result.optJSONArray("bookListWrappers");
			List<BLWrapper> booklistWrappers = new ArrayList<BLWrapper>();
			for (int index = 0; index < list.length(); index++) {
				BLWrapper booklistWrapper = new BLWrapper(list.optJSONObject(index));
				booklistWrappers.add(booklistWrapper);
			}
			
			String nextUrl = JsonUtils.getString(result, "nextUrl");
			ParamBundle bundle = new ParamBundle();
			bundle.put(1, booklistWrappers);
			bundle.put(2, nextUrl);
			postResult(0, bundle);
			break;
		}

		case 2705: {
			JSONArray array = result.optJSONArray("data");
			List<BookEventEntity> allEvents = null;
			// An absent or empty data array posts null rather than an empty list. The same holds
			// for the review and book arrays below.
			if (array != null && array.length() > 0) {
				allEvents = new LinkedList<BookEventEntity>();
				for (int i=0; i<array.length(); i++) {
					JSONObject event = array.optJSONObject(i);
					allEvents.add(new BookEventEntity(event));
				}
			}
			// The statusCode from the call is passed on here, whereas the paged cases above post
			// 0.
			postResult(statusCode, allEvents);
			break;
		}
		case 2706:
		case 2707: {
			JSONArray array = result.optJSONArray("bookReviews");
			List<BookReview> bookReviews = null;
			if (array != null && array.length() > 0) {
				bookReviews = new ArrayList<BookReview>();
				for (int i=0; i<array.length(); i++) {
					JSONObject review = array.optJSONObject(i);
					bookReviews.add(new BookReview(review));
				}
			}
			String nextUrl = JsonUtils.getString(result,"nextUrl");
			// The review list, possibly null, and nextUrl travel together in one bundle.
			postResult(statusCode, new ParamBundle(bookReviews, nextUrl));
			break;
		}
		case 2708: {
			JSONArray array = result.optJSONArray("bookWrappers");
			List<BookWrapper> bookswrappers = null;
			if (array != null && array.length() > 0) {
				bookswrappers = new ArrayList<BookWrapper>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject review = array.optJSONObject(i);
					bookswrappers.add(new BookWrapper(review));
				}
			}
			postResult(statusCode, bookswrappers);
			break;
		}
    	}
    }
}
