/*
 * Bridges HttpTask objects and the request queue. A task hands over a Request, which is registered
 * in two lookup tables, given this dispatcher as its listener and enqueued. When the queue reports
 * a result for one request or a merged group, the matching tasks are unlinked under the responses
 * lock and a ResultTask built from them is submitted to the executor. A finished task cancels its
 * still-pending request and drops both entries, so later results for it find no task and are
 * ignored.
 */
package com.netease.http.core;

import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;
import com.netease.http.task.TaskExecutor;

import java.util.Hashtable;
import java.util.Vector;

public class RequestDispatcher extends com.netease.http.task.TaskCallback implements TaskCallback {
	/**
	 * Request id to owning task; paired with requests, and both are changed together under the
	 * lock on responses.
	 */
	Hashtable<Integer, HttpTask> responses = new Hashtable<Integer, HttpTask>();
	/**
	 * Task serial to its request, the reverse lookup used when a task finishes.
	 */
	Hashtable<Integer, Request> requests = new Hashtable<Integer, Request>();
	RequestQueue queue;

	public RequestDispatcher(TaskExecutor executor, RequestQueue queue) {
		super(executor);
		this.queue = queue;
	}

	@Override
	public void onTaskResult(Object data, HttpTask task) {
		if (data != null && data instanceof Request) {
			Request request = (Request) data;
			// Without a task there is nothing to report back to, so the request goes in at
			// background priority 0 and no listener is set here.
			if (task == null) {
				request.setPriority(0);
				queue.enqueue(request, 0);
			} else {
				Integer rid = new Integer(request.getRequestId());
				Integer tid = new Integer(task.getSerial());

				request.setListener(this);
				// Only the low byte is stored, while the full value, which may carry the 0x100
				// head flag, is used for the enqueue below.
				request.setPriority(task.getPriority() & 0xFF);
				synchronized (responses) {
					responses.put(rid, task);
					requests.put(tid, request);
				}
				queue.enqueue(request, task.getPriority());
			}
		}
	}

	@Override
	public void onComplete(Request request, int status, Object response) {
		dispatch(request, response, 1, status);
	}

	@Override
	public void onError(Request request, int status, Object response) {
		dispatch(request, response, 0, status);
	}

	@Override
	public void onTaskFinished(HttpTask task) {
		Integer taskId = new Integer(task.getSerial());
		synchronized (responses) {
			Request request = requests.remove(taskId);
			if (request != null) {
				Integer rid = new Integer(request.getRequestId());
				// Cancelling lets a worker that has not yet run the request skip or abort it.
				request.cancel();
				responses.remove(rid);
			}
		}
	}

	@Override
	public void onComplete(Vector<Request> requests, int status, Object response) {
		dispatchAll(requests, response, 1, status);
	}

	@Override
	public void onError(Vector<Request> requests, int status, Object response) {
		dispatchAll(requests, response, 0, status);
	}

	private void dispatch(Request request, Object data, int status, int errCode) {
		Integer rid = new Integer(request.getRequestId());
		HttpTask task = null;
		synchronized (responses) {
			task = responses.remove(rid);
			if (task != null) {
				requests.remove(new Integer(task.getSerial()));
			}
		}

		// The ResultTask is built and submitted outside the lock; a null task means the request
		// was already dispatched or its task finished.
		if (task != null) {
			ResultTask rt = task.newTask(data, status, errCode);
			executor.submit(rt);
		}
	}

	private void dispatchAll(Vector<Request> requests, Object data, int status, int errCode) {
		Vector<HttpTask> tasks = new Vector<HttpTask>();
		synchronized (responses) {
			for (int i = 0; i < requests.size(); i++) {
				Request request = requests.elementAt(i);
				HttpTask task = responses.remove(new Integer(request.getRequestId()));
				if (task != null) {
					this.requests.remove(new Integer(task.getSerial()));
					tasks.add(task);
				}
			}
		}

		if (tasks.size() > 0) {
			// One ResultTask, created by the first task, carries every matched task so a merged
			// group is reported in a single submission.
			ResultTask rt = tasks.elementAt(0).newTask(tasks, data, status, errCode);
			executor.submit(rt);
		}
	}
}
