/*
 * Receives the data of one reply, whether from the page or a native handler.
 */
package com.netease.jsbridge;

public interface ResponseCallback {
	void onResponse(final String data);
}
