/*
 * Base for requests decoded by JsonObjectTask. Success does nothing here, and failure posts the
 * raw status code and error object unchanged.
 */
package com.netease.snailread.bitmap;

import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;

public abstract class RequestBase extends HttpTask {

	protected RequestBase(int type) {
		super(type);
	}

	@Override
	public ResultTask newTask(Object result, int mode, int code) {
		return new JsonObjectTask(this, result, mode, code);
	}

	@Override
	protected void onSuccess(int statusCode, Object result) {
	}

	@Override
	protected void onFailure(int statusCode, Object error) {
		postStatus(statusCode, error);
	}
}
