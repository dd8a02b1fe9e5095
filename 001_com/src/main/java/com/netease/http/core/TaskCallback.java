/*
 * Receives the outcome of one request or a batch, with a status and a response object, through
 * separate success and error calls.
 */
package com.netease.http.core;

import java.util.Vector;

public interface TaskCallback {
	public void onError(Request request, int status, Object response);

	public void onComplete(Request request, int status, Object response);

	public void onComplete(Vector<Request> requests, int status, Object response);

	public void onError(Vector<Request> requests, int status, Object response);
}
