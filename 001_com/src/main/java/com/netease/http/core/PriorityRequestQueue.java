package com.netease.http.core;

import java.util.Vector;

public class PriorityRequestQueue<T extends Queueable> extends NotifyingList<T> {
	/**
	 * Static, so one monitor is shared by every instance, and a put on any queue wakes takers of
	 * all queues.
	 */
	private static final Object[] lock = new Object[0];//支持多个线程调用take()

	/**
	 * Read in this order: urgent, high, normal, low, background.
	 */
	Vector<T> urgentQueue, highQueue, normalQueue, lowQueue, backgroundQueue;

	public PriorityRequestQueue() {
		urgentQueue = new Vector<T>();
		highQueue = new Vector<T>();
		normalQueue = new Vector<T>();
		lowQueue = new Vector<T>();
		backgroundQueue = new Vector<T>();
	}

	/**
	 * Takes one object from the queue. Blocks if there is none.
	 * 
	 * @return The object at the head of the queue.
	 */
	public T take() {
		// Waits only once. If another taker or clear empties the queue first, null is returned, so
		// callers must handle null.
		T t;
		synchronized (lock) {
			if ((lowQueue.size() > 0) || (backgroundQueue.size() > 0) || (normalQueue.size() > 0) || (highQueue.size() > 0) || (urgentQueue.size() > 0)) {
				t = poll();
			} else {
				try {
					lock.wait();
				} catch (Exception e) {
				}
				t = poll();
			}
		}
		return t;

	}

	/**
	 * Takes one object from the queue, whatever it is.
	 * 
	 * @return The object at head of the queue
	 */
	public T poll() {
		synchronized (lock) {

			return removeAt(0);

		}
	}

	/**
	 * Add item to the queue based on its priority. Items with the 0x100 flag are inserted at the head of their queue.
	 * 
	 * @param item  Item to be added.
	 * @param flags Bit 0x100 for the head flag, low byte for priority.
	 */
	public void put(T item, int flags) {
		if (item != null) {
			boolean urgent = (flags & 0x100) != 0;
			// Example: 0x104 puts the item at the head of the urgent queue, while 0x001 and 0x005
			// both go to the tail of the low queue.
			int priority = flags & 0xFF;
			synchronized (lock) {

				switch (priority) {
					case 4:
						if (urgent) {
							urgentQueue.insertElementAt(item, 0);
						} else {
							urgentQueue.add(item);
						}
						break;
					case 2:
						if (urgent) {
							highQueue.insertElementAt(item, 0);
						} else {
							highQueue.add(item);
						}
						break;
					case 3:
						// shares the high queue
						if (urgent) {
							highQueue.insertElementAt(item, 0);
						} else {
							highQueue.add(item);
						}
						break;
					case 0:
						if (urgent) {
							backgroundQueue.insertElementAt(item, 0);
						} else {
							backgroundQueue.add(item);
						}
						break;
					default:
						if (urgent)
							lowQueue.insertElementAt(item, 0);
						else
							lowQueue.add(item);
						break;
				}
				lock.notifyAll();
			}
		}
	}

	/**
	 * The index runs across all five queues in read order. A negative or too-large index returns
	 * null.
	 */
	public T removeAt(int idx) {
		synchronized (lock) {
			int offset = 0;
			if (idx < 0)
				return null;
			if (idx < urgentQueue.size()) {
				return urgentQueue.remove(idx);
			}

			offset = idx - urgentQueue.size();
			if (offset < highQueue.size()) {
				return highQueue.remove(offset);
			}
			offset = offset - highQueue.size();

			if (offset < normalQueue.size()) {
				return normalQueue.remove(offset);
			}
			offset = offset - normalQueue.size();

			if (offset < lowQueue.size()) {
				return lowQueue.remove(offset);
			}
			offset = offset - lowQueue.size();

			if (offset < backgroundQueue.size()) {
				return backgroundQueue.remove(offset);
			}

			return null;
		}
	}

	@Override
	public void clear() {
		synchronized (lock) {
			urgentQueue.clear();
			highQueue.clear();
			normalQueue.clear();
			lowQueue.clear();
			backgroundQueue.clear();
			lock.notifyAll();
		}
	}
}
