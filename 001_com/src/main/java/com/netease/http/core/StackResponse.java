package com.netease.http.core;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Raw result of HttpStack.execute. Headers come back in a HashMap, so each header name holds a
 * single value.
 */
public interface StackResponse {
	/**
	 * HTTP status code.
	 * 
	 * @return Status code.
	 */
	int getStatusCode();

	/**
	 * Content length
	 * 
	 * @return Length in bytes.
	 */
	long getContentLength();

	/**
	 * Response body stream.
	 * 
	 * @return Stream object.
	 */
	InputStream getInputStream();

	/**
	 * All response headers.
	 * 
	 * @return Map of all headers.
	 */
	HashMap<String, String> getHeaders();

	/**
	 * Looks up a specific header.
	 * 
	 * @param header Header name.
	 * @return Header value.
	 */
	String getHeader(String header);
}
