package com.netease.http.core;

/**
 * Connection handle from HttpStack.newConnection, handed back to HttpStack.execute.
 */
public interface HttpConnection2 {

	/**
	 * Releases current connection.
	 */
	public void release();
}
