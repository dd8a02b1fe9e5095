package com.netease.http.core;

/**
 * One instance is shared by all workers of a RequestQueue. After shutdown the queue drops it and
 * builds a new one on next use.
 */
public interface HttpStack {

	/**
	 * Creates a new http connection for current request.
	 * 
	 * @param request  Http request to be executed.
	 * @param response Response object.
	 * @return Http connection instance.
	 */
	public HttpConnection2 newConnection(Request request, HttpResponse2 response);

	/**
	 * Executes current http connection.
	 * 
	 * @param connection Http connection object implemented by current stack.
	 * @return Response object implemented by current stack.
	 */
	public StackResponse execute(HttpConnection2 connection);

	/**
	 * Shutdown current http stack
	 */
	public void shutdown();
}
