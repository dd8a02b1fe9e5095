/*
 * Holds one request's answer from up to three sources: a stored response file, a cache entry and a
 * live stack result. Status, stream and headers are resolved by preferring among these sources,
 * and HttpConnection reads getCacheState to decide whether to use the network.
 */
package com.netease.http.core;

import com.netease.http.cache.CacheEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class HttpResponse2 {

	CacheEntry cacheEntry;
	com.netease.cache.CacheEntry netResponse;
	StackResponse result;
	boolean cancelled;
	HashMap<String, String> headers;
	int statusCode = -1;

	// 0: no request needed, 1: revalidate the cached entry, 2: fetch anew
	public int getCacheState() {
		int cacheState = 0;
		if (netResponse == null) {
			if (cacheEntry == null || cancelled) {
				cacheState = 2;
			} else if (cacheEntry.getExpires() < System.currentTimeMillis()) {
				// An entry that expired one second ago gives 1 if it has a Last-Modified value and
				// 2 if not; an unexpired entry gives 0.
				cacheState = cacheEntry.getLastModified() == null ? 2 : 1;
			}
		}
		return cacheState;
	}

	public CacheEntry getCacheEntry() {
		return cacheEntry;
	}

	public void setCacheEntry(CacheEntry cacheEntry) {
		this.cacheEntry = cacheEntry;
	}

	public void setNetResponse(com.netease.cache.CacheEntry netResponse) {
		this.netResponse = netResponse;
	}

	public StackResponse getResult() {
		return result;
	}

	public void setResult(StackResponse result) {
		this.result = result;
	}

	public int getStatusCode() {
		// A live result wins. Without one, any cached source counts as 200, and only an empty
		// response falls back to the field, -1 by default.
		if (result != null) {
			return result.getStatusCode();
		}
		if (netResponse != null || cacheEntry != null) {
			return 200;
		}
		return statusCode;
	}

	public long getContentLength() {
		// -1 whenever the Content-Length header is absent, including for cache-only answers.
		if (result != null && result.getHeader("Content-Length") != null) {
			return result.getContentLength();
		}
		return -1;
	}

	public InputStream getStream() {
		// Sources are tried in the order stored file, live result, cache file; a failure is
		// printed and the next source is tried.
		if (netResponse != null) {
			try {
				return netResponse.getStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (result != null) {
			try {
				return result.getInputStream();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (cacheEntry != null && cacheEntry.getFile() != null) {
			try {
				return cacheEntry.getFile().getStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getCacheString() {
		return cacheEntry != null ? cacheEntry.getLastModified() : null;
	}

	public String getContentEncoding() {
		return result != null ? result.getHeader("Content-Encoding") : (cacheEntry != null ? cacheEntry.getEncoding()
				: null);
	}

	public String getContentType() {
		return result != null ? result.getHeader("Content-Type") : null;
	}

	public HashMap<String, String> getHeaders() {
		// Headers are taken from the first result seen and kept, so a later setResult does not
		// refresh them.
		if (headers != null) {
			return headers;
		} else if (result != null) {
			headers = result.getHeaders();
			return headers;
		}
		return null;
	}

	public HashMap<String, String> getRequestHeaders() {
		return null;
	}
}
