/*
 * Runs a set of child HTTP tasks as one request. Each child inherits the group's tag and priority,
 * reports to the group as its listener, and is tracked in a list guarded by lock. Child results
 * and statuses are forwarded to the abstract onChildSuccess and onChildError, and the group
 * finishes once the list is empty. Cancelling the group cancels every child still listed.
 */
package com.netease.snailread.bitmap;

import com.netease.http.task.HttpTask;
import com.netease.http.task.TaskListener;

import java.util.LinkedList;
import java.util.List;

public abstract class RequestGroup extends ApiRequest implements TaskListener {

	/**
	 * When true, a reply from a child no longer in the list is dropped, except for cancellations.
	 */
	boolean stopOnFailure = false;
	List<HttpTask> children;
	Object[] lock = new Object[0];
	boolean hasChildren = false;

	protected RequestGroup(int type) {
		this(type, false);
	}

	protected RequestGroup(int type, boolean stopOnFailure) {
		super(type);
		this.stopOnFailure = stopOnFailure;
	}

	protected void addChild(HttpTask task) {
		addChildAndStart(task, true);
	}

	protected void addChildAndStart(HttpTask task, boolean start) {
		hasChildren = true;
		task.setTag(getTag());
		task.setPriority(getPriority());
		task.setListener(this);
		synchronized (lock) {
			if (children == null) {
				children = new LinkedList<HttpTask>();
			}
			children.add(task);
		}
		if (start) {
			getExecutor().submit(task);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		if (children != null) {
			// Children are copied under the lock and cancelled outside it, so child callbacks that
			// take the lock cannot run into the iteration.
			List<HttpTask> array = new LinkedList<HttpTask>();
			synchronized (lock) {
				array.addAll(children);
			}
			for (HttpTask child : array) {
				child.cancel();
			}
		}
	}

	/**
	 * The caller must hold lock. Only the first child with a matching serial is removed, and the
	 * method returns true only if something was removed.
	 */
	private boolean removeChildWithSerial(int serial) {
		HttpTask removed = null;
		if (children != null) {
			for (HttpTask task : children) {
				if (task.getSerial() == serial) {
					removed = task;
					break;
				}
			}
			if (removed != null) {
				return children.remove(removed);
			}
		}
		return false;
	}

	protected boolean noChildrenLeft() {
		return children == null || children.size() == 0;
	}

	// A canceled result (-1000) is always forwarded, without removing the child
	@Override
	public final void onResult(int code, int type, int serial, Object result) {
		synchronized (lock) {
			// Removal is attempted before the stopOnFailure check. Without stopOnFailure, a reply
			// is forwarded even when its serial was already removed.
			if (code == -1000 || removeChildWithSerial(serial) || !stopOnFailure) {
				onChildSuccess(code, type, serial, result);
			}
		}
		if (noChildrenLeft()) {
			finish();
		}
	}

	@Override
	public final void onStatus(int status, int type, int serial, Object result) {
		synchronized (lock) {
			if (status == -1000 || removeChildWithSerial(serial) || !stopOnFailure) {
				onChildError(status, type, serial, result);
			}
		}
		if (noChildrenLeft()) {
			finish();
		}
	}

	public abstract void onChildSuccess(int code, int type, int serial, Object result);

	public abstract void onChildError(int status, int type, int serial, Object result);

}
