/*
 * Holds a synchronized vector and wakes threads waiting on its monitor, either directly or after
 * emptying it.
 */
package com.netease.http.core;

import java.util.Vector;

public class NotifyingList<T> {
	protected Vector<T> items = new Vector<T>();

	public NotifyingList() {
	}

	public void notifyWaiters() {
		synchronized (items) {
			items.notifyAll();
		}
	}

	public void clear() {
		synchronized (items) {
			items.removeAllElements();
			items.notifyAll();
		}
	}
}
