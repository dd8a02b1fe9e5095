package com.netease.http.core;

import java.io.IOException;

/**
 * One HTTP exchange as seen by a worker. A status of -1 counts as a failed attempt, and hasBody
 * false reports status 0 to the listener.
 */
public interface HttpResponse3 {

	/**
	 * Establishes a http streaming session.
	 * 
	 * @return Http status code.
	 * @throws IOException
	 * @throws HttpException2
	 * @throws Exception
	 */
	public abstract int connect() throws IOException, HttpException2, Exception;

	/**
	 * 断开连接
	 * 
	 * @throws IOException
	 */
	public abstract void disconnect() throws IOException;

	/**
	 * 获得连接状态
	 * 
	 * @return boolean
	 */
	public boolean isConnected();

	/**
	 * Gets the response body.
	 * 
	 * @return Body object.
	 */
	public Object getBody() throws IOException;

	/**
	 * Gets the response status code;
	 * 
	 * @return Integer status code.
	 */
	public int getStatusCode();

	/**
	 * Gets the response content type;
	 * 
	 * @return string content type.
	 */
	public String getContentType();

	/**
	 * Gets the response conent length.
	 * 
	 * @return Content size.
	 */
	public long getContentLength();

	/**
	 * Checks if response contains a body.
	 * 
	 * @return true if a body is available.
	 */
	public boolean hasBody();

	/**
	 * Closes current response.
	 * 
	 */
	public void close();

}
