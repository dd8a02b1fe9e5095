package com.netease.snailread.bitmap;

import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;

/**
 * Task whose results are parsed as JSON objects. onSuccess does nothing, and failures are posted
 * as status.
 */
public abstract class RequestBase extends HttpTask {

	protected RequestBase(int priority) {
		super(priority);
	}

	@Override
	public ResultTask newTask(Object result, int size, int count) {
		return new JsonObjectTask(this, result, size, count);
	}

	@Override
	protected void onSuccess(int size, Object result) {
	}

	@Override
	protected void onFailure(int size, Object error) {
		postStatus(size, error);
	}
}
