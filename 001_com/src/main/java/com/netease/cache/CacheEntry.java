package com.netease.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file of a disk cache, named by its key inside its cache folder (or a plain file given by
 * path). Creating, writing, moving and deleting it keeps the folder's count and size up to date.
 * Entries sort oldest first, by last access time.
 */
public class CacheEntry implements Comparable<CacheEntry> {
	final CacheDir dir;
	final File file;
	private OutputStream out;
	private long lengthBeforeWrite;
	private long lastModified = -1;

	public CacheEntry(CacheDir dir, String key) {
		this.dir = dir;
		this.file = new File(dir.getDir(), key);
	}

	public CacheEntry(String path) {
		this.dir = null;
		this.file = new File(path);
	}

	public String getKey() {
		return file.getName();
	}

	public String getPath() {
		return file.getPath();
	}

	public String getFilePath() {
		return getPath();
	}

	/** The cached file itself. */
	public File getData() {
		return file;
	}

	/** The cached file itself, as getData(). */
	public File getFile() {
		return file;
	}

	public boolean exists() {
		return file.exists();
	}

	public long length() {
		return file.length();
	}

	/** True when the file holds data and is not being written. */
	public boolean isValid() {
		return out == null && file.isFile() && file.length() > 0;
	}

	public void touch() {
		setLastAccessTime(System.currentTimeMillis());
	}

	public void setLastAccessTime(long time) {
		if (file.exists()) {
			file.setLastModified(time);
		}
		lastModified = -1;
	}

	long lastAccessTime() {
		if (lastModified < 0) {
			lastModified = file.lastModified();
		}
		return lastModified;
	}

	/** Creates the empty file (and its folder); returns whether the file is there afterwards. */
	public boolean create() {
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			if (file.createNewFile()) {
				if (dir != null) {
					dir.entryAdded(1, 0);
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.exists();
	}

	public boolean delete() {
		if (!file.exists()) {
			return false;
		}
		long len = file.length();
		boolean deleted = file.delete();
		if (deleted && dir != null) {
			dir.entryAdded(-1, -len);
		}
		return deleted;
	}

	/**
	 * Opens the file for writing; with append the new bytes go after the cached ones (a resumed
	 * download), otherwise the file is rewritten. Finish with commit() or complete().
	 */
	public OutputStream openOutputStream(boolean append) throws IOException {
		if (!file.exists()) {
			create();
		}
		lengthBeforeWrite = file.length();
		out = new FileOutputStream(file, append);
		return out;
	}

	/** Ends a write: the folder's size takes the new length and the entry counts as used now. */
	public void commit() {
		out = null;
		long len = file.length();
		if (dir != null) {
			dir.entryAdded(0, len - lengthBeforeWrite);
		}
		lengthBeforeWrite = len;
		touch();
	}

	/** Closes the stream opened by openOutputStream (if any) and commits. */
	public void complete() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		commit();
	}

	public InputStream getStream() throws IOException {
		return new FileInputStream(file);
	}

	/** As getStream(). */
	public InputStream openStream() throws IOException {
		return getStream();
	}

	/** Lets go of the entry: a write still open is finished. The file stays. */
	public void release() {
		if (out != null) {
			complete();
		}
	}

	/** Moves this file to the place of another entry; false when it cannot be moved. */
	public boolean moveTo(CacheEntry target) {
		if (!file.exists()) {
			return false;
		}
		long len = file.length();
		File parent = target.file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (target.file.exists()) {
			target.delete();
		}
		if (!file.renameTo(target.file)) {
			return false;
		}
		if (dir != null) {
			dir.entryAdded(-1, -len);
		}
		if (target.dir != null) {
			target.dir.entryAdded(1, len);
		}
		return true;
	}

	@Override
	public int compareTo(CacheEntry another) {
		long a = lastAccessTime();
		long b = another.lastAccessTime();
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CacheEntry && ((CacheEntry) o).file.equals(file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
