/*
 * Result task with no decoding of its own: one constructor ties it to an owning task, the other to
 * a vector of child tasks.
 */
package com.netease.snailread.bitmap;

import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;

import java.util.Vector;

public class PlainTask extends ResultTask {

	public PlainTask(HttpTask owner, Object data, int mode, int code) {
		super(owner, data, mode, code);
	}

	public PlainTask(Vector<HttpTask> childTasks, Object data, int mode, int code) {
		super(childTasks, data, mode, code);
	}
}
