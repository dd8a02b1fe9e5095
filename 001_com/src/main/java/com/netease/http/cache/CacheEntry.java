package com.netease.http.cache;

/**
 * Cache metadata for one HTTP response, pairing the server validators and expiry with the cached
 * body file. Mirrors one row of httpCacheTable.
 */
public class CacheEntry {

    private com.netease.cache.CacheEntry file;

	/**
	 *
	 * 服务器相关
	 */
	private String encoding;

	private long contentLength;

	private String lastModified;
	private String etag;
	private long expires;
	private String expiresString;

    private boolean stale;

    // cache db table id
    private long id = -1;

    /**
     * Returns copy() instead of Object.clone(), so it never throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    /**
     * The file reference is shared, not duplicated. releaseFile() on either object deletes the
     * same file.
     */
    public CacheEntry copy() {
        final CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.contentLength = this.contentLength;
        cacheEntry.expires = this.expires;
        cacheEntry.expiresString = this.expiresString;
        cacheEntry.file = this.file;
        cacheEntry.lastModified = this.lastModified;
        cacheEntry.etag = this.etag;
        cacheEntry.encoding = this.encoding;
        cacheEntry.stale = this.stale;
        return cacheEntry;
    }

    public boolean isStale() {
        return stale;
    }

    public void setStale(final boolean stale) {
        this.stale = stale;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(final long contentLength) {
        this.contentLength = contentLength;
    }

    public com.netease.cache.CacheEntry getFile() {
        return file;
    }

    public void setFile(final com.netease.cache.CacheEntry file) {
        this.file = file;
    }

    /**
	 *
	 * 从服务器获得的数据
	 */
	public long getExpires() {
		return expires;
	}

	public String getExpiresString() {
		return expiresString;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getEtag() {
		return etag;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Deletes the body file and drops the reference. It always returns true, even when no file was
	 * attached.
	 */
	public boolean releaseFile() {
		if (file != null) {
			file.delete();
			file = null;
		}
		return true;
	}

	public void setEncoding(final String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Resets only the server header strings. expires, contentLength, file and stale keep their
	 * values.
	 */
	public void clear() {
		expiresString = null;
		lastModified = null;
		etag = null;
		encoding = null;
	}

	public void setEtag(final String etag) {
		this.etag = etag;
	}

	public void setExpires(final long expires) {
		this.expires = expires;
	}

	public void setExpiresString(final String expires) {
		expiresString = expires;
	}

	public void setLastModified(final String lastModified) {
		this.lastModified = lastModified;
	}


    /** The body file on disk, as getFile(). */
    public com.netease.cache.CacheEntry getDiskEntry() {
        return file;
    }

    public void setDiskEntry(final com.netease.cache.CacheEntry file) {
        this.file = file;
    }

    /** Deletes the body file, keeping the reference; true when it is gone. */
    public boolean deleteCacheFile() {
        return file == null || file.delete() || !file.exists();
    }

    /**
     * Lets go of the entry once it is stored or dropped. The body file stays on disk and the
     * reference stays, as nothing is held open between writes.
     */
    public void release() {
    }

    public void setContentEncoding(final String encoding) {
        this.encoding = encoding;
    }

    public String getETag() {
        return etag;
    }

    public void setETag(final String etag) {
        this.etag = etag;
    }

    /** The time (ms) after which the entry must be checked with the server, as getExpires(). */
    public long getExpireTime() {
        return expires;
    }

    public void setExpireTime(final long expireTime) {
        this.expires = expireTime;
    }

    /** The server's Expires header, as setExpiresString(). */
    public void setExpires(final String expires) {
        expiresString = expires;
    }

    /** True when the body file is there. */
    public boolean exists() {
        return file != null && file.exists();
    }

}
