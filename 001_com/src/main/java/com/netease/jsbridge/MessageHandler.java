/*
 * Native code the page calls by name; it answers through the callback.
 */
package com.netease.jsbridge;

public interface MessageHandler {
	void handle(final String data, final ResponseCallback callback);
}
