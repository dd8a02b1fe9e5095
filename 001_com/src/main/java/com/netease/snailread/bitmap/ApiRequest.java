/*
 * Base for HTTP tasks whose replies are wrapped in PlainTask. When the task is handed a Request
 * object, it configures that object and keeps it, so that cancel can stop the connection before
 * the task finishes. Exceptions and failed HTTP statuses become posted statuses. Failures are
 * mapped onto the request's own codes, and for 404 and 5xx the message is read from the response
 * body.
 */
package com.netease.snailread.bitmap;

import com.netease.http.core.Request;
import com.netease.http.stream.ProgressListener;
import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;
import com.netease.snailread.util.StreamUtils;

import java.io.InputStream;
import java.util.Vector;

public abstract class ApiRequest extends HttpTask {

	int errorPolicy;
	Request httpRequest;
	ProgressListener progressListener;

	protected ApiRequest(int type) {
		super(type);
	}

	public String getBatchEntry() {
		return null;
	}

	@Override
	protected void notifyResult(Object result) {
		// Only a Request result is configured: the error policy, listener, priority and tag are
		// copied onto it. It is then kept in httpRequest for cancel and for extractErrorMessage;
		// any other result passes through untouched.
		if (result != null && result instanceof Request) {
			Request http = (Request) result;
			http.setErrorPolicy(errorPolicy);
			http.setCacheEntry(progressListener);
			http.setPriority(getPriority());
			http.setTimeout(getTag());
			httpRequest = http;
		}
		super.notifyResult(result);
	}

	@Override
	public void onError(int code, Exception e) {
		// The exception's toString text becomes the status detail under the same code.
		postStatus(code, e.toString());
	}

	@Override
	public void cancel() {
		super.cancel();
		// httpRequest is null until notifyResult has seen a Request, so an early cancel only
		// cancels the task itself before finishing.
		if (httpRequest != null) {
			httpRequest.cancel();
		}
		finish();
	}

	@Override
	public ResultTask newTask(Object result, int mode, int code) {
		return new PlainTask(this, result, mode, code);
	}

	@Override
	public ResultTask newTask(Vector<HttpTask> childTasks, Object result, int mode, int code) {
		return new PlainTask(childTasks, result, mode, code);
	}

	@Override
	public void onSuccess(int statusCode, Object result) {
		if (statusCode != 0 || result != null) {
			postResult(statusCode, result);
		} else {
			postResult(statusCode, result);
		}
	}

	// Maps HTTP status codes onto the request's own error codes
	@Override
	public void onFailure(int statusCode, Object result) {
		String errorText = extractErrorMessage(statusCode, result);
		// Status -1 maps to 10003 and 403 maps to 20403. The listed codes map to 10002, with "net"
		// appended for 400. Any other code is posted with the raw result.
		switch (statusCode) {
		case -1:
			postStatus(10003, errorText);
			break;
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 300:
		case 301:
		case 302:
		case 303:
		case 401:
		case 402:
		case 404:
		case 405:
		case 406:
		case 450:
		case 500:
		case 501:
		case 502:
		case 503:
			postStatus(10002, errorText);
			break;
		case 400:
			postStatus(10002, errorText + "net");
			break;
		default:
			postStatus(statusCode, result);
			break;
		case 403:
			postStatus(20403, errorText);
			break;
		}
	}

	/**
	 * Returns null unless a Request is held and the status is 404 or 500 to 599. For example, 503
	 * with an InputStream result reads the stream into text, while 400 always yields null.
	 */
	protected String extractErrorMessage(int statusCode, Object result) {
		String errorText = null;
		if (httpRequest != null && ((statusCode >= 500 && statusCode < 600) || statusCode == 404)) {
			if (result != null) {
				if (result instanceof String) {
					errorText = (String) result;
				} else if (result instanceof InputStream) {
					errorText = StreamUtils.readStream((InputStream) result);
				}
			}
		}
		return errorText;
	}
}
