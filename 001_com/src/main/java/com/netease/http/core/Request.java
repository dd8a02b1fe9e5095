package com.netease.http.core;

import com.netease.http.stream.ProgressListener;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.ScreenUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Boolean options are bits in flagBits. The cancelled bit is only ever set, through cancel, and
 * never cleared by public methods.
 */
public class Request implements Queueable {
	private static final int FLAG_CANCELED = 0x01;
	private static final int FLAG_MERGEABLE = 0x02;
	private static final int FLAG_VERBOSE = 0x04;
	private static final int FLAG_SIGNED = 0x08;
	private static final int FLAG_KEYHASHED = 0x10;
	private static final int FLAG_NOBODY = 0x20;
	private static final int FLAG_DISKCACHEONLY = 0x40;
	private static final int FLAG_SKIPMEMORYCACHE = 0x80;
	private static final int FLAG_URGENT = 0x0100;

	private static int idCounter = 0;

	//method
	HttpMethod2 method;
	// original url
	String url;
	// url with query parameters
	String fullUrl;
	// appended to the full url to build the merge key and the cache key
	String path;
	/**
	 * A flag control the error handling policy.
	 */
	int errorPolicy;
	// extra header fields
	List<HttpHeader> headers;
	// url query parameters
	List<HttpHeader> queryParams;
	// complex request params supporting files
	RequestParams params;
	// raw request body
	String body;

	// flags to describe the state of current request
	int flagBits;
	/**
	 * The low byte selects the queue: 4 urgent, 2 or 3 high, 0 background, anything else low.
	 * RequestDispatcher stores it without the 0x100 head flag.
	 */
	int priority;
	// maximum retry count
	int retries;
	// max time for connecting
	int timeout;

	// callback
	TaskCallback listener;

	// cache key
	ProgressListener cacheEntry;
	String cacheKey;
	String suffix;

	// unique request id;
	int requestId;

	public Request(String url) {
		this(url, HttpMethod2.GET);
	}

	public Request(String url, HttpMethod2 method) {
		// A null or empty url is rejected. fullUrl equals url until buildUrl adds query
		// parameters.
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("url");
		}

		this.method = method;
		this.url = url;
		this.fullUrl = url;
		requestId = nextRequestId();
	}

	private void setFlag(int flag, boolean on) {
		if (on) {
			flagBits |= flag;
		} else {
			flagBits &= ~flag;
		}
	}

	private boolean hasFlag(int flag) {
		return (flagBits & flag) != 0;
	}

	public int getErrorPolicy() {
		return errorPolicy;
	}

	public void setErrorPolicy(int errorPolicy) {
		this.errorPolicy = errorPolicy;
	}

	/**
	 * Request id applied for current object.
	 * 
	 * @return
	 */
	public int getRequestId() {
		return requestId;
	}

	/**
	 * Adds a query parameter to current request.
	 * 
	 * @param name  name of current param.
	 * @param value value of current param.
	 */
	public void addQueryParam(String name, String value) {
		// Null names or values are ignored. Parameters keep insertion order and take effect only
		// when buildUrl runs.
		if (name != null && value != null) {
			if (queryParams == null) {
				queryParams = new LinkedList<HttpHeader>();
			}
			queryParams.add(new HttpHeader(name, value));
		}
	}


	/**
	 * Detects if current request object is marked as merged.
	 * 
	 * @return true if current request is merged.
	 */
	public boolean isMergeable() {
		return hasFlag(FLAG_MERGEABLE);
	}

	/**
	 * Mergeable requests with the same full URL and path share one network call in RequestQueue.
	 */
	public void setMergeable(boolean mergeable) {
		setFlag(FLAG_MERGEABLE, mergeable);
	}

	/**
	 * Specifies how many times current request should be retried.
	 * 
	 * @param retries Max retry count.
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * Max connecting time.
	 * 
	 * @param timeout Max time.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Path is an user customized field usually representing data part of current request.
	 * 
	 * @return data part of current request.
	 */
	protected String getPath() {
		// Never null, so the merge key and the cache key can concatenate it directly.
		return path == null ? "" : path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public TaskCallback getListener() {
		return listener;
	}

	/**
	 * Gets urlString string applied for this request.
	 * 
	 * @return Original url with query parameters.
	 */
	public String getFullUrl() {
		return fullUrl;
	}

	public HttpMethod2 getMethod() {
		return method;
	}

	/**
	 * Sets raw body for POST/PUT methods.
	 * 
	 * @param content Body data.
	 */
	public void setBody(String content) {
		this.body = content;
	}

	public String getBody() {
		return this.body;
	}

	/**
	 * Sets http parameters for current request.
	 * 
	 * @param params HTTP parameter list.
	 */
	public void setParams(RequestParams params) {
		this.params = params;
	}

	public RequestParams getParams() {
		return this.params;
	}

	/**
	 * Marks current request as cancelled.
	 */
	public void cancel() {
		setFlag(FLAG_CANCELED, true);
	}

	/**
	 * Appends custom header fields to current request before sending.
	 * 
	 * @param name  Header name.
	 * @param value Header value.
	 */
	public void addHeader(String name, String value) {
		// Empty names are rejected here, unlike query parameter names.
		if (name != null && name.length() != 0 && value != null) {
			if (headers == null) {
				headers = new LinkedList<HttpHeader>();
			}

			headers.add(new HttpHeader(name, value));
		}
	}

	public List<HttpHeader> getHeaders() {
		return headers;
	}

	/**
	 * Checks if current request is cancelled.
	 * 
	 * @return true if cancelled.
	 */
	public boolean isCancelled() {
		return hasFlag(FLAG_CANCELED);
	}

	/**
	 * Constructs full url with added query parameters.
	 */
	public void buildUrl() {
		// Does nothing until a query parameter has been added, so fullUrl keeps any earlier value.
		// Example: url "/list?a=1" with x=2 and y=3 becomes "/list?a=1&x=2&y=3" once the trailing
		// '&' is deleted.
		if (queryParams != null && url != null) {
			if (queryParams.size() > 0) {
				StringBuilder sb = new StringBuilder(url);
				if (url.indexOf('?') < 0) {
					sb.append('?');
				} else {
					sb.append('&');
				}
				for (HttpHeader param : queryParams) {
					// The single-argument URLEncoder.encode uses the platform default charset.
					sb.append(URLEncoder.encode(param.getName())).append('=').append(URLEncoder.encode(param.getValue())).append('&');
				}

				sb.deleteCharAt(sb.length() - 1);
				fullUrl = sb.toString();
			} else {
				fullUrl = url;
			}
		}
	}

	/**
	 * Constructs body parameters.
	 * 
	 * @param params Custom form data for insertion.
	 * @return Always null.
	 */
	public HttpHeader buildParams(HashMap<String, String> params) {
		return null;
	}

	/**
	 * Computes hash key for current request, only for signed or key-hashed requests.
	 * 
	 * @return Hash key for current request.
	 */
	public String getCacheKey() {
		// Only signed or key-hashed requests get a key; all others return null.
		if (isSigned() || isKeyHashed()) {
			// Computed once and cached, so changing the url, path, suffix or body afterwards
			// leaves the key unchanged.
			if (cacheKey == null) {
				String input = getFullUrl() + getPath();
				if (suffix != null) {
					input += suffix;
				}

				HttpMethod2 method = getMethod();
				String key = null;

				switch (method) {
					case GET:
					case HEAD:
					case OPTIONS:
						key = CryptoUtils2.hash(input);
						break;
					case POST:
					case PUT:
					case DELETE:
						try {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							if (body != null) {
								// getBytes uses the platform default charset; a null body hashes
								// as an empty stream.
								os.write(body.getBytes());
							}
							os.close();
							String bodyHash = ScreenUtils.hashStream(new ByteArrayInputStream(os.toByteArray()));
							key = CryptoUtils2.hash(input + bodyHash);
						} catch (IOException e) {
							key = CryptoUtils2.hash(input + e.hashCode());
						}
						break;
				}
				cacheKey = key;
			}
		}

		return cacheKey;
	}

	public boolean isSkipCache() {
		return hasFlag(FLAG_SKIPMEMORYCACHE);
	}

	public void setSkipCache(boolean skip) {
		setFlag(FLAG_SKIPMEMORYCACHE, skip);
	}

	public boolean isSigned() {
		return hasFlag(FLAG_SIGNED);
	}

	public void setSigned(boolean signed) {
		setFlag(FLAG_SIGNED, signed);
	}

	public boolean isVerbose() {
		return hasFlag(FLAG_VERBOSE);
	}

	public void setVerbose(boolean verbose) {
		setFlag(FLAG_VERBOSE, verbose);
	}

	public boolean isKeyHashed() {
		return hasFlag(FLAG_KEYHASHED);
	}

	public void setKeyHashed(boolean hashed) {
		setFlag(FLAG_KEYHASHED, hashed);
	}

	public boolean isDiskCacheOnly() {
		return hasFlag(FLAG_DISKCACHEONLY);
	}

	public void setDiskCacheOnly(boolean cacheOnly) {
		setFlag(FLAG_DISKCACHEONLY, cacheOnly);
	}

	public boolean isNoBody() {
		return hasFlag(FLAG_NOBODY);
	}

	public void setNoBody(boolean noBody) {
		setFlag(FLAG_NOBODY, noBody);
	}

	public boolean isUrgent() {
		return hasFlag(FLAG_URGENT);
	}

	public boolean isStreamed() {
		return false;
	}

	public static synchronized int nextRequestId() {
		// Ids run from 1 to 32767 and then restart at 1, so they repeat after 32767 requests.
		// Example: after 32767 is returned, the next call returns 1.
		if (idCounter >= 32767) {
			idCounter = 0;
		}

		return ++idCounter;
	}

	public void setCacheEntry(ProgressListener entry) {
		cacheEntry = entry;
	}

	public ProgressListener getCacheEntry() {
		return cacheEntry;
	}

}
