/*
 * A disk cache that spreads entries over 256 bucket directories, chosen by the first two hex
 * characters of the key, and keeps atomic running totals of count and size. Building it starts a
 * low-priority CacheIndexLoader thread that fills those totals and then sets ready. Adding size
 * past maxSize may start an automatic ScanTask. startTask runs a caller-driven trim on its own
 * thread. Both kinds of task share the worker and tracker fields, and a task clears worker when it
 * ends.
 */
package com.netease.cache;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache extends CacheDir {

	public DiskCache(String filePath, long maxDbSize, int maxCount, boolean autoTrim) {
		super(filePath);
		maxSize = maxDbSize;
		this.autoTrim = autoTrim;
		this.maxCount = maxCount;

		tracker = new ProgressTracker();
		// The buckets must exist before the loader thread starts, because the loader walks them
		// straight away.
		buckets = new CacheDir[256];
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 256; i++) {
			buckets[i] = new CacheDir(this, bucketName(buf, i));
		}
		Thread th = new Thread(loaderTask);
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}

	public long getMaxSize() {
		return maxSize;
	}

	/**
	 * Reuses the caller's buffer. For example, index 171 gives the hex digits for nibbles 10 and
	 * 11, followed by '/'.
	 */
	private String bucketName(StringBuffer buf, int hash) {
		buf.setLength(0);
		buf.append(toHexChar((hash >> 4) & 0xf));
		buf.append(toHexChar((hash & 0xf)));
		buf.append('/');
		return buf.toString();
	}

	protected void notifyListeners() {
		if (listeners != null) {
			// Callbacks run over a copy of the list, and every listener gets the same CacheInfo.
			List<CacheListener> call = new LinkedList<CacheListener>();
			call.addAll(listeners);

			CacheInfo info = createInfo();
			for (CacheListener listener : call) {
				listener.onCacheUpdated(info);
			}
		}
	}

	public void flush() {
		if (ready && isAvailable()) {
			for (int i = 0; i < 256; i++) {
				buckets[i].sync();
			}
		}
	}

	@Override
	public int getCount() {
		int result = 0;
		// Reports 0 while isAvailable is false, whatever the atomic total holds.
		if (isAvailable()) {
			result = totalCount.get();
		}
		return result;
	}

	@Override
	public long getSize() {
		long result = 0;
		if (isAvailable()) {
			result = totalSize.get();
		}
		return result;
	}

	@Override
	protected void updateStats(int count, long size) {
		super.updateStats(count, size);
	}

	@Override
	public CacheEntry get(String key) {
		CacheEntry result = null;
		// Keys of two characters or fewer, or null keys, yield null. Otherwise, for example,
		// "3fxyz" picks bucket 3 * 16 + 15 = 63; the range check rejects whatever fromHexChar
		// gives for non-hex characters.
		if (key != null && key.length() > 2) {
			int i = fromHexChar(key.charAt(0));
			i <<= 4;
			i += fromHexChar(key.charAt(1));
			if (i >= 0 && i < 256) {
				result = buckets[i].get(key);
				result.touch();
				// When the root holds loose files, an entry missing from its bucket is looked up
				// in the root. If moving it into the bucket fails, the root entry is returned
				// instead.
				if (overflow && !result.exists()) {

					CacheEntry root = new CacheEntry(this, key);
					if (root.exists() && !root.moveTo(result)) {
						result = root;
					}
				}
			}
		}
		return result;
	}

	// 同步调用, 并且会调用reset
	@Override
	public void trim(ProgressTracker tracker) {
		// The tracker keeps the largest estimate it has seen, so this first call sets the
		// baseline.
		tracker.setEstimate(getCount(), getSize());
		for (int i = 0; i < 256 && !tracker.isFinished(); i++) {
			buckets[i].trim(tracker);
		}

		if (!(tracker.isFinished())) {
			tracker.setEstimate(getCount(), getSize());

			CacheEntry[] rootEntries = listEntries();
			if (rootEntries != null) {
				removeEntries(rootEntries, 0, rootEntries.length, tracker, false, -1);
			}

			if (!(tracker.isFinished())) {
				// Totals are zeroed only when the whole pass ran without the tracker being
				// finished.
				trimError = false;
				reset();
			}
		}
	}

	@Override
	public void trim(ProgressTracker tracker, long time) {
		for (int i = 0; i < 256 && !tracker.isFinished(); i++) {
			tracker.setEstimate(getCount(), getSize());
			buckets[i].trim(tracker, time);
		}

		if (!(tracker.isFinished())) {
			tracker.setEstimate(getCount(), getSize());

			CacheEntry[] rootEntries = listEntries();
			if (rootEntries != null) {
				removeEntries(rootEntries, 0, rootEntries.length, tracker, false, time);
			}
		}
	}

	@Override
	public void compact(ProgressTracker tracker) {
		// Buckets are compacted even after the tracker reports finished.
		for (int i = 0; i < 256; i++) {
			buckets[i].compact(tracker);
		}

		CacheEntry[] rootEntries = listEntries();
		if (rootEntries != null && rootEntries.length > 256 + 4) {
			Arrays.sort(rootEntries);
			// Only when the root holds more than 256 + 4 entries: after sorting, the first three
			// quarters are removed. For example, 400 entries gives bound 300, so indices 0 to 299
			// go.
			int bound = rootEntries.length * 3 >> 2;

			for (int i = bound; i < rootEntries.length; i++) {
				rootEntries[i] = null;
			}
			removeEntries(rootEntries, 0, bound, tracker, false, -1);
		}
	}

	@Override
	protected void reset() {
		totalCount.set(0);
		totalSize.set(0);
	}

	@Override
	protected void addCount(int delta) {
		totalCount.addAndGet(delta);
	}

	@Override
	protected void addSize(long delta) {
		long total = totalSize.addAndGet(delta);
		// Only growth can start an auto trim; negative deltas from removals never do.
		if (total >= maxSize && delta >= 0) {
			startAutoTrim();
		}
	}

	private void startAutoTrim() {
		// At most one task runs at a time, and only when autoTrim is set and the cache is not
		// paused.
		if (autoTrim && !paused && worker == null) {

			tracker = new ProgressTracker();
			worker = new ScanTask(tracker, maxCount, true);
			Thread th = new Thread(worker);
			th.setPriority(Thread.MIN_PRIORITY);
			th.start();
		}
	}

	public void startTask(ProgressTracker tracker, final long maxAge, boolean override) {
		// With override, the old tracker is marked finished so the running task stops at its next
		// check, and the new task takes its place.
		if (worker == null || override) {
			if (this.tracker != null) {
				this.tracker.markFinished();
			}
			this.tracker = tracker;
			worker = new ScanTask(tracker, maxAge, false);
			Thread th = new Thread(worker);
			th.setPriority(2);
			th.start();
		}
	}

	/**
	 * 根目录下的文件数超过桶目录数时为true
	 */
	boolean overflow;
	/**
	 * While true, growing past maxSize does not start an automatic trim.
	 */
	boolean paused;
	/**
	 * False while CacheIndexLoader runs; flush does nothing until it is true.
	 */
	boolean ready;

	AtomicLong totalSize = new AtomicLong();
	AtomicInteger totalCount = new AtomicInteger();

	/**
	 * The running ScanTask, or null when idle; each task sets it back to null when it ends.
	 */
	ScanTask worker;
	ProgressTracker tracker;
	/**
	 * May be null, in which case notifyListeners does nothing.
	 */
	List<CacheListener> listeners;
	Runnable loaderTask = new CacheIndexLoader(this);
	long maxSize;
	boolean autoTrim;
	int maxCount;
	CacheDir[] buckets;

	private CacheInfo createInfo() {
		CacheInfo info = new CacheInfo();
		info.count = getCount();
		info.size = getSize();
		// Clamps negative totals to zero for listeners.
		info.count = (info.count > 0) ? info.count : 0;
		info.size = (info.size > 0) ? info.size : 0;

		info.path = getDir().getPath();
		info.cache = this;
		return info;
	}

	protected class ScanTask implements Runnable {
		ProgressTracker tracker;
		/**
		 * Holds the maximum age in milliseconds; a value of 0 or less means a full trim.
		 */
		long startTime;
		/**
		 * True for tasks started by addSize: they may compact afterwards and do not notify
		 * listeners.
		 */
		boolean trimMode;

		public ScanTask(ProgressTracker tracker, final long maxAge, boolean trimMode) {
			super();
			this.tracker = tracker;
			this.startTime = maxAge;
			this.trimMode = trimMode;
		}

		@Override
		public void run() {
			tracker.markStart();

			try {
				if (startTime > 0) {
					trim(tracker, System.currentTimeMillis() - startTime);
					// Example: with maxSize 100 MB, compaction follows when 90 MB or more remain
					// after the age trim.
					if (trimMode && getSize() >= maxSize * 9 / 10 && !tracker.isFinished()) {
						compact(tracker);
					}
				} else {
					trim(tracker);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached even after an exception, so the tracker always gets its final estimate of 0.
			tracker.finish();
			if (!trimMode) {
				notifyListeners();
			}
			// A task replaced through override must not clear its successor.
			if (worker == this) {
				worker = null;
			}
		}
	}
}
