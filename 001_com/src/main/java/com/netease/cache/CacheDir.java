package com.netease.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One folder of a disk cache. It counts its entries and their bytes, and keeps the two numbers in
 * a small stats file so that a restart need not rescan. A bucket folder (one with a parent) also
 * passes every change on to its parent, the whole cache.
 */
public class CacheDir {
	static final String STATS_FILE = ".stats";

	final CacheDir parent;
	private final File dir;
	private int count;
	private long size;
	private String[] entryNames;
	private boolean closed;
	/** Set when a trim could not remove a file. */
	boolean trimError;

	public CacheDir(String filePath) {
		this.parent = null;
		this.dir = new File(filePath);
		createDir();
	}

	public CacheDir(CacheDir parent, String name) {
		this.parent = parent;
		this.dir = new File(parent.getDir(), name);
	}

	public File getDir() {
		return dir;
	}

	public String getDirPath() {
		String path = dir.getPath();
		return path.endsWith("/") ? path : path + "/";
	}

	public boolean createDir() {
		return dir.isDirectory() || dir.mkdirs();
	}

	public boolean isAvailable() {
		return !closed && (dir.isDirectory() || createDir());
	}

	public void close() {
		sync();
		closed = true;
	}

	void setEntryNames(String[] names) {
		entryNames = names;
	}

	public int getCount() {
		return count;
	}

	public long getSize() {
		return size;
	}

	protected void reset() {
		count = 0;
		size = 0;
	}

	protected void addCount(int delta) {
		count += delta;
	}

	protected void addSize(long delta) {
		size += delta;
	}

	/** Takes the given numbers as this folder's totals. */
	protected void updateStats(int count, long size) {
		reset();
		addCount(count);
		addSize(size);
	}

	/** An entry of this folder was added or removed (countDelta) or changed its length (sizeDelta). */
	synchronized void entryAdded(int countDelta, long sizeDelta) {
		addCount(countDelta);
		addSize(sizeDelta);
		if (parent != null) {
			parent.entryAdded(countDelta, sizeDelta);
		}
	}

	public CacheEntry get(String key) {
		return new CacheEntry(this, key);
	}

	public CacheEntry getEntry(String key) {
		return get(key);
	}

	/** The files of this folder (not its sub-folders nor the stats file), or null. */
	public CacheEntry[] listEntries() {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		int n = 0;
		CacheEntry[] entries = new CacheEntry[files.length];
		for (File f : files) {
			if (f.isFile() && !STATS_FILE.equals(f.getName())) {
				entries[n++] = new CacheEntry(this, f.getName());
			}
		}
		CacheEntry[] result = new CacheEntry[n];
		System.arraycopy(entries, 0, result, 0, n);
		return result;
	}

	/**
	 * Deletes entries[from..to), skipping null slots, entries still being written when keepActive
	 * is set, and (for a time of 0 or more) entries used at or after that time. Stops when the
	 * tracker is finished; progress is reported to it.
	 */
	protected void removeEntries(CacheEntry[] entries, int from, int to, ProgressTracker tracker, boolean keepActive, long time) {
		for (int i = from; i < to && i < entries.length && !tracker.isFinished(); i++) {
			CacheEntry entry = entries[i];
			if (entry == null) {
				continue;
			}
			if (keepActive && !entry.isValid()) {
				continue;
			}
			if (time >= 0 && entry.lastAccessTime() >= time) {
				continue;
			}
			long len = entry.length();
			if (entry.delete()) {
				tracker.addProgress(1, len);
			} else {
				trimError = true;
			}
		}
	}

	/** Deletes every entry of this folder. */
	public void trim(ProgressTracker tracker) {
		CacheEntry[] entries = listEntries();
		if (entries != null) {
			removeEntries(entries, 0, entries.length, tracker, false, -1);
		}
		if (!tracker.isFinished() && !trimError) {
			String[] left = dir.list();
			if (left == null || left.length <= 1) {
				reset();
			}
		}
	}

	/** Deletes the entries last used before the given time. */
	public void trim(ProgressTracker tracker, long time) {
		CacheEntry[] entries = listEntries();
		if (entries != null) {
			removeEntries(entries, 0, entries.length, tracker, false, time);
		}
	}

	/** Deletes the oldest three quarters of this folder's entries. */
	public void compact(ProgressTracker tracker) {
		CacheEntry[] entries = listEntries();
		if (entries != null && entries.length > 0) {
			java.util.Arrays.sort(entries);
			removeEntries(entries, 0, entries.length * 3 >> 2, tracker, false, -1);
		}
	}

	/** Deletes, now and on this thread, the entries older than maxAge milliseconds. */
	public void clean(ProgressTracker tracker, long maxAge, boolean override) {
		tracker.markStart();
		trim(tracker, System.currentTimeMillis() - maxAge);
		tracker.finish();
	}

	/** Writes the count and size into the folder's stats file. */
	public void sync() {
		if (closed || !dir.isDirectory()) {
			return;
		}
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(new File(dir, STATS_FILE)));
			out.writeInt(getCount());
			out.writeLong(getSize());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The stored {count, size} of a folder; {0, 0} when none is stored. */
	static long[] readStats(CacheDir cacheDir) {
		long[] stats = new long[2];
		File f = new File(cacheDir.getDir(), STATS_FILE);
		if (f.isFile()) {
			DataInputStream in = null;
			try {
				in = new DataInputStream(new FileInputStream(f));
				stats[0] = in.readInt();
				stats[1] = in.readLong();
			} catch (IOException e) {
				stats[0] = 0;
				stats[1] = 0;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return stats;
	}

	static char toHexChar(int i) {
		return (char) (i < 10 ? '0' + i : 'a' + i - 10);
	}

	/** The value of one hex digit, or -1 (so that the bucket index falls outside 0..255). */
	static int fromHexChar(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1000;
	}
}
