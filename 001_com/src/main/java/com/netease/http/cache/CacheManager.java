/*
 * Resolves storage paths for cached data and manages two DiskCache instances plus the database
 * rows that describe HTTP responses stored in them. initCaches builds one cache under the app data
 * directory and one under a root chosen between a shared external folder and the app's external
 * files dir, registering both in cachesByPath by folder path; getCachePath, getActiveCache and
 * every caller of getCacheMap trigger it. To store a response, cacheResponse or updateCache derive
 * expiry and validators from the headers, reserve a disk entry through prepareEntry, stream the
 * body with copyStream, commit the file and record the row through CacheDao. Failures go through
 * discardEntry, which removes both file and row. While a file is being written it sits in
 * activeEntries, and lookups skip it.
 */
package com.netease.http.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.netease.cache.DiskCache;
import com.netease.cache.ProgressTracker;
import com.netease.cache.SdCardException;
import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.request.RequestManager;
import com.netease.http.core.HttpResponse3;
import com.netease.http.core.Request;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class CacheManager {
	
	/**
	 * Created on first use by getHttpDateFormat with English day and month names, so parsing does
	 * not depend on the device locale.
	 */
	private static SimpleDateFormat httpDateFormat = null;
	/**
	 * Set only inside the lock after both caches are registered; resetCaches clears it so the next
	 * initCaches rebuilds them.
	 */
	private static boolean initialized = false;
	/**
	 * Chosen by initCaches; until then it is null, and isSdCardWritable returns false.
	 */
	private static String rootPath;
	private static String dataDirPath = null;
	private static String customCacheDir = null;
	/**
	 * Keys are cache folder paths ending in "/", which findEntryByFile relies on; the map also
	 * serves as the lock for initialization and reset.
	 */
	private static HashMap<String, DiskCache> cachesByPath = new HashMap<String, DiskCache>();
	private static DiskCache sdCardCache;
	private static DiskCache dataCache;
	/**
	 * Disk entries that prepareEntry created and whose write has not finished; the write paths
	 * remove them in finally blocks.
	 */
	private static java.util.Set<com.netease.cache.CacheEntry> activeEntries = java.util.Collections.synchronizedSet(new HashSet<com.netease.cache.CacheEntry>());
	private static List<String> pendingKeys = new ArrayList<String>();
	private static final String TEMP_DIR_NAME = "temp" + File.separator;
	
	/**
	 * The pattern fits HTTP dates such as "Sun, 6 Nov 1994 08:49:37 GMT".
	 */
	private static DateFormat getHttpDateFormat() {
		if (httpDateFormat == null) {
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
			httpDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
			httpDateFormat.setDateFormatSymbols(symbols);
		}
		return httpDateFormat;
	}
	
	/**
	 * Initializes first so that rootPath is set before it is returned.
	 */
	public static String getCachePath() {
		if (!initialized) {
			initCaches();
		}
		return ScreenUtils.useSdCard() ? rootPath : getDataDirPath();
	}
	
	/**
	 * Computed once, for example "/data/data/<package>/", then reused.
	 */
	public static String getDataDirPath() {
		if (dataDirPath == null) {
			dataDirPath = Environment.getDataDirectory() 
					+ "/data/" + AppContext.getContext().getPackageName() + "/";
		}
		return dataDirPath;
	}
	
	/**
	 * A non-empty customCacheDir replaces rootPath only when the SD card is in use; unlike
	 * getCachePath, this method does not call initCaches.
	 */
	public static String getCacheRootPath() {
		if (!TextUtils.isEmpty(customCacheDir)) {
			return ScreenUtils.useSdCard() ? customCacheDir : getDataDirPath();
		}
		return ScreenUtils.useSdCard() ? rootPath : getDataDirPath();
	}
	
	/**
	 * Calls initCaches on every call, which returns immediately once initialized; useSdCard
	 * selects dataCache, otherwise sdCardCache.
	 */
	public static DiskCache getActiveCache() {
		initCaches();
		return ScreenUtils.useSdCard() ? dataCache : sdCardCache;
	}

	public static String getCacheFolderPath() {
		return getCacheRootPath() + "cache/";
	}

	/**
	 * Prefers the external cache dir and falls back to the internal one. If the imgCache folder
	 * cannot be created, the internal cache dir itself is returned, without the imgCache segment.
	 */
	public static String getImageCachePath() {
		String path = getExternalCachePath();
		if (TextUtils.isEmpty(path)) {
			path = AppContext.getAppContext().getCacheDir().toString() + "/";
		}
		path += "imgCache/";
		if (!ensureDirectory(path)) {
			path = AppContext.getAppContext().getCacheDir().toString() + "/";
		}
		return path;
	}

	/**
	 * Returns true when the path is already a directory or mkdirs succeeds; a plain file at that
	 * path makes mkdirs fail. A null or empty path is logged and returns false.
	 */
	public static boolean ensureDirectory(String path) {
		boolean succeed;
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				succeed = true;
			} else {
				succeed = dir.mkdirs();
			}
		} else {
			Logger.log("CacheManager", "on CacheManager line 224, path is " + path);
			succeed = false;
		}
		return succeed;
	}

	public static String getDraftPath() {
		return getCacheRootPath() + ".draft/";
	}

	public static String getTempPath() {
		return getCacheRootPath() + TEMP_DIR_NAME;
	}

	public static String getDataFontsPath() {
		return getDataDirPath() + "fonts/";
	}

	public static String getFontsPath() {
		return getCachePath() + "fonts/";
	}

	public static String getBookCachePath() {
		return getCachePath() + "book/";
	}
	
	public static String getBookRootPath() {
		return getCacheRootPath() + "book/";
	}

	public static String getNimPath() {
		return getCachePath() + "nim/";
	}

	public static String getSkinPath() {
		return getCachePath() + "skin/";
	}

	public static String getTempImagePath() {
		return getTempPath() + "tempImage.jpg";
	}

	public static String getCacheFilePath(String url) {
		return getCacheFolderPath() + CryptoUtils2.hash(url);
	}

	/**
	 * Logged-in users get a subfolder named by their hashed token, which keeps cached data apart
	 * per account.
	 */
	public static String getUserCachePath() {
		String path;
		if (UserSession.getInstance().isLoggedIn()) {
			path = getCacheFolderPath() + UserSession.getInstance().getHashedToken() + "/";
		} else {
			path = getCacheFolderPath();
		}
		return path;
	}

	/**
	 * When logged out, draftId is not used and every draft resolves to the draft root.
	 */
	public static String getUserDraftPath(int draftId) {
		if (UserSession.getInstance().isLoggedIn()) {
			return getDraftPath() + UserSession.getInstance().getHashedToken() + "/" + draftId + "/";
		}
		return getDraftPath();
	}
	
	public static String getUserDraftFile(int draftId) {
		return getUserDraftPath(draftId) + "user.draft";
	}
	
 	/**
 	 * The book folder name starts with a dot; the hashed token is used whether or not the user is
 	 * logged in.
 	 */
 	public static String getHiddenBookDir(String bookId) {
		return getBookRootPath() + UserSession.getInstance().getHashedToken() + "/." + bookId + "/";
	}

	public static boolean deleteHiddenBookDir(String bookId) {
		return JsonUtils.deleteDirectory(getHiddenBookDir(bookId));
	}

	/**
	 * Returns null when either id is null, before any path is built.
	 */
	public static String getBookContainerFile(String bookId, String cloudBookId) {
		if (bookId == null || cloudBookId == null) {
			return null;
		}
		final String dir = getHiddenBookDir(bookId);
		return dir + cloudBookId + ".prisbookcontainer";
	}

	/**
	 * Creation failures are swallowed, and the path is returned whether or not the folder exists.
	 */
	public static String getThumbPath() {
		String path = getCacheRootPath() + ".thumb/";
		try {
			File thumbDir = new File(path);
			if (!thumbDir.exists() || !thumbDir.isDirectory()) {
				thumbDir.mkdirs();
			}
		} catch (Exception e) {
			// ignore
		}
		return path;
	}
	
	public static String getDefaultTempPath() {
		return getTempPath();
	}

	public static String getImagePath() {
		String path = getCachePath() + "image/";
		File imageFolder = new File(path);
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}
		return path;
	}

	/**
	 * The folder where pictures the user saves go: the public Pictures folder, under the app's
	 * name.
	 */
	public static String getImageSaveDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/snailreader/";
	}

	public static String getCachedFilePath(String fileName) {
		String name = CryptoUtils2.hash(fileName);
		return getCachePath() + name;
	}

	public static String getTempFolderPath() {
		String path = getCachePath() + ".temp/";
		File tempFolder = new File(path);
		if (!tempFolder.exists()) {
			tempFolder.mkdirs();
		}
		return path;
	}

	/**
	 * Returns null when the folder is missing and cannot be created, so callers must check for
	 * null.
	 */
	public static String getUpdatePath() {
		String path = getCachePath() + "update/";
		File file = new File(path);
		if (!file.exists() && !file.mkdirs()) {
			path = null;
		}
		return path;
	}

	private static String getSdCardRootPath() {
		return Environment.getExternalStorageDirectory().toString() + "/snailreader/";
	}

	/**
	 * getExternalFilesDir returns null when external storage is unavailable; the internal files
	 * dir is used then.
	 */
	private static String getExternalFilesPath() {
		File f = AppContext.getContext().getExternalFilesDir(null);
		if (f == null) {
			f = AppContext.getContext().getFilesDir();
		}
		return f.toString() + "/";
	}

	/**
	 * Returns an empty string rather than null when there is no external cache dir, and
	 * getImageCachePath tests for that.
	 */
	private static String getExternalCachePath() {
		File f = AppContext.getAppContext().getExternalCacheDir();
		return f == null ? "" : f.toString() + "/";
	}

	/**
	 * Requires external storage to be mounted, read-write or read-only, creates the directory if
	 * it is missing, and then reports canWrite.
	 */
	private static boolean isDirWritable(String dir) {
		String state = Environment.getExternalStorageState();
		if (("mounted".equals(state) || "mounted_ro".equals(state))) {
			File path = new File(dir);
			if (path.isDirectory() || path.mkdirs()) {
				return path.canWrite();
			}
			return false;
		}
		return false;
	}

	public static boolean isSdCardWritable() {
		if (!TextUtils.isEmpty(rootPath)) {
			return isDirWritable(rootPath);
		} else {
			return false;
		}
	}

	/**
	 * Double-checked initialization: the outer test skips the lock once set up, and the inner test
	 * repeats it under the lock so that only one thread builds the caches. The cache held in
	 * sdCardCache lives under the data directory, with a 200 MiB limit and a 3-day (259,200,000
	 * ms) age argument.
	 */
	public static void initCaches() {
		if (!initialized) {
			synchronized (cachesByPath) {
				if (!initialized && cachesByPath.isEmpty()) {
					String cachePath = getDataDirPath() + "cache/";
					sdCardCache = new DiskCache(cachePath, 200 * 1024 * 1024, 86400 * 3 * 1000, true);
					cachesByPath.put(cachePath, sdCardCache);
					// prefer the sd card folder, fall back to the app's external files dir
					if (isDirWritable(getSdCardRootPath())) {
						rootPath = getSdCardRootPath();
					} else {
						rootPath = getExternalFilesPath();
					}
					initDataCache(rootPath);
					initialized = true;
				}
			}
		}
	}
	
	/**
	 * One sixteenth of the volume size, clamped to the range 200 MiB to 768 MiB. For example, 8
	 * GiB gives 512 MiB; 2 GiB gives 128 MiB, which is raised to 200 MiB; and 0 (unmounted) gives
	 * 200 MiB. The cap keeps the int cast in range.
	 */
	private static int computeCacheLimit(long filesNumLimit) {
		long limit = filesNumLimit > 0 ? (filesNumLimit >> 4) : 0;
		if (limit < 200 * 1024 * 1024) {
			limit = 200 * 1024 * 1024;
		} else if (limit > 768 * 1024 * 1024) {
			limit = 768 * 1024 * 1024;
		}
		return (int) limit;
	}
	
	private static HashMap<String, DiskCache> getCacheMap() {
		initCaches();
		return cachesByPath;
	}
	
	/**
	 * The volume size is read only when the SD card is mounted; otherwise the minimum limit
	 * applies.
	 */
	private static void initDataCache(String dirPath) {
		if (!dirPath.endsWith("/")) {
			dirPath += "/";
		}
		long filesNumLimit = 0;
		if (DeviceNetworkUtil.isSdCardMounted()) {
			filesNumLimit = DeviceNetworkUtil.getTotalBytes(dirPath);
		}
		int maxByteSize = computeCacheLimit(filesNumLimit);
		String cachePath = dirPath + "cache/";
		dataCache = new DiskCache(cachePath, maxByteSize, 86400 * 3 * 1000, true);
		cachesByPath.put(cachePath, dataCache);
	}

	/**
	 * getCacheMap may initialize the caches just to close them.
	 */
	public static void closeAllCaches() {
		for (DiskCache cache : getCacheMap().values()) {
			cache.close();
		}
	}

	/**
	 * Closing happens outside the lock; clearing the map and the flag lets the next initCaches
	 * create fresh caches.
	 */
	public static void resetCaches() {
		closeAllCaches();
		synchronized (cachesByPath) {
			cachesByPath.clear();
			initialized = false;
		}
	}

	/**
	 * With isMutable true the raw entry is returned for writing, even if its file does not exist.
	 * With false, only an existing entry that is not being written is returned and handed to
	 * RequestManager; anything else yields null.
	 */
	private static com.netease.cache.CacheEntry lookupEntry(DiskCache cache, String key, boolean isMutable) {
		com.netease.cache.CacheEntry entry = null;
		if (cache != null) {
			entry = cache.getEntry(key);
		}
		if (!isMutable) {
			if (entry != null && entry.exists() && !activeEntries.contains(entry)) {
				RequestManager.getInstance().submitNetResponse(key, entry);
			} else {
				entry = null;
			}
		}
		return entry;
	}

	/**
	 * A parent folder whose name is two characters long is treated as a cache subfolder and
	 * skipped. For example, "/x/cache/ab/f" looks up the cache keyed "/x/cache/" for entry "f".
	 */
	public static com.netease.cache.CacheEntry findEntryByFile(String path) {
		if (path != null) {
			File file = new File(path);
			String fileName = file.getName();
			File dir = file.getParentFile();
			if (dir.getName().length() == 2) {
				dir = dir.getParentFile();
			}
			String dirPath = dir.getPath();
			if (!dirPath.endsWith("/")) {
				dirPath += "/";
			}
			DiskCache c = getCacheMap().get(dirPath);
			if (c != null) {
				return c.getEntry(fileName);
			}
		}
		return null;
	}

 	/**
 	 * Uses the same cache choice as getActiveCache; isNew is passed as lookupEntry's isMutable
 	 * flag.
 	 */
 	public static com.netease.cache.CacheEntry getHttpEntry(String key, boolean isNew) {
		com.netease.cache.CacheEntry entry = null;
		if (!getCacheMap().isEmpty()) {
			long start = System.currentTimeMillis();
			DiskCache cache;
			if (ScreenUtils.useSdCard()) {
				cache = dataCache;
				entry = lookupEntry(cache, key , isNew);
			} else {
				cache = sdCardCache;
				entry = lookupEntry(cache, key, isNew);
			}
		}
		return entry;
	}
 	
 	public static CacheEntry getCacheEntry(String key) {
 		return loadCacheEntry(null, key);
 	}
 	
 	/**
 	 * Reads the row for key through CacheDao. A row with zero content length, or whose disk file
 	 * is missing, is discarded and null is returned; otherwise the entry is submitted to
 	 * RequestManager and returned.
 	 */
 	public static CacheEntry loadCacheEntry(String path, String key) {
 		CacheEntry result = null;
		if (key != null && !getCacheMap().isEmpty()) {
			long start = System.currentTimeMillis();
			CacheEntry cacheEntry = CacheDao.queryEntry(AppContext.getContext(), null, key);
			if (cacheEntry != null) {
				if (cacheEntry.getContentLength() == 0L) {
					discardEntry(cacheEntry);
				} else {
					com.netease.cache.CacheEntry cacheFileEntry = cacheEntry.getDiskEntry();
					if (cacheFileEntry != null && cacheFileEntry.exists()) {
						RequestManager.getInstance().submitCacheEntry(key, cacheEntry);
						result = cacheEntry;
					} else {
						discardEntry(cacheEntry);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Disk-only requests get a bare CacheEntry, so header directives are ignored; for other
	 * requests a "no-store" header yields null from buildEntryFromHeaders and nothing is written.
	 * On success the committed entry is returned with its content length set; on IOException or a
	 * null stream, null is returned. CacheException from the space checks propagates to the
	 * caller.
	 */
	public static CacheEntry cacheResponse(Request req,
			HashMap<String, String> headers, InputStream is, int dataLength,
			HttpResponse3 response, int expectResponseCode) throws CacheException,
			SdCardException {
		OutputStream os = null;
		long start = System.currentTimeMillis();
		CacheEntry cacheEntry = null;
		String key = req.getCacheKey();
		if (headers != null && key != null) {
			String contentEncoding = headers.get("content-encoding");
			cacheEntry = req.isDiskCacheOnly() ? new CacheEntry() : buildEntryFromHeaders(headers.get("expires"), 
					headers.get("last-modified"), headers.get("etag"),
					headers.get("cache-control"));
			if (cacheEntry != null) {
				prepareEntry(key, cacheEntry);
				com.netease.cache.CacheEntry cache = cacheEntry.getDiskEntry();
				if (cache == null) {
					discardEntry(cacheEntry);
					cacheEntry = null;
				} else {
					cacheEntry.setContentEncoding(contentEncoding);
					if (is != null) {
						try {
							// The space check happens before the file is opened, so a short volume
							// never gets a partial file.
							if (!hasFreeSpace(dataLength)) {
								throw new CacheException();
							}
							os = cache.openOutputStream(req.isDiskCacheOnly());
							if (os != null) {
								int servedLen = copyStream(is, os, dataLength, response, req, expectResponseCode);
								cacheEntry.setContentLength(servedLen);
								os.close();
							}
							// Commits even when no output stream could be opened.
							cache.commit();
							return cacheEntry;
					    } catch (IOException e) {
					    	e.printStackTrace();
					    } finally {
					    	if(os != null){
					    		try{
					    			os.close();
					    		}catch (IOException e){}
					    	}
							// Runs on the success return too, so the entry leaves activeEntries on
							// every path.
							removeActiveEntry(cache);
						}
					} else {
						removeActiveEntry(cache);
					}
					// Disk-only entries are not discarded here, and their file is left in place.
					if (!req.isDiskCacheOnly()) {
						discardEntry(cacheEntry);
					}
					cacheEntry = null;
				}
			}
		}
		return cacheEntry;
	}
	
	/**
	 * The content length is taken from the file's actual size; an empty file is deleted, but its
	 * row is still inserted, with an empty token string.
	 */
	public static void saveEntry(String key, CacheEntry entry) {
		if (!getCacheMap().isEmpty() && entry != null && key != null) {
			com.netease.cache.CacheEntry cacheEntry = entry.getDiskEntry();
			if (cacheEntry != null) {
				entry.setContentLength(cacheEntry.length());
				if (entry.getContentLength() == 0L && !entry.deleteCacheFile()) {
					Logger.d("CacheManager", entry.getDiskEntry() + " delete failed.");
				}
				long start = System.currentTimeMillis();
				CacheDao.insertEntry(AppContext.getContext(), "", key, entry);
				entry.release();
			}
		}
	}

	/**
	 * With no existing entry the response is cached from scratch and saved unless it is disk-only;
	 * saveEntry ignores a null result. With an existing entry, each header that is present
	 * overwrites its field, and a "no-store" response discards the entry. When isModified is set,
	 * the body is rewritten; otherwise only the row is refreshed under the current token.
	 */
	public static void updateCache(Request req,
			HashMap<String, String> headers, CacheEntry entry, InputStream is,
			int dataLength, boolean isModified, HttpResponse3 response,
			int expectResponseCode) throws CacheException,
			SdCardException {
		if(!getCacheMap().isEmpty() ) {
			String key = req.getCacheKey();
			if (headers != null && key != null) {
				if (entry == null) {
					entry = cacheResponse(req, headers, is, dataLength, response, expectResponseCode);
					if(!req.isDiskCacheOnly()) {
						saveEntry(key, entry);
					}
				} else {
					String expires = headers.get("expires");
					String lastModified = headers.get("last-modified");
					String eTag = headers.get("etag");
					String cacheControl = headers.get("cache-control");
					String contentEncoding = headers.get("content-encoding");
					CacheEntry newEntry = buildEntryFromHeaders(expires, lastModified, eTag, cacheControl);
					if (newEntry == null) {
						discardEntry(entry);
					} else {
						if (!TextUtils.isEmpty(eTag)) {
							entry.setETag(newEntry.getETag());
						}
						// The expire time is recomputed when either header is present, because
						// both feed it in buildEntryFromHeaders.
						if (!TextUtils.isEmpty(cacheControl) || !TextUtils.isEmpty(expires)) {
							entry.setExpireTime(newEntry.getExpireTime());
						}
						if (!TextUtils.isEmpty(expires)) {
							entry.setExpires(newEntry.getExpires());
						}
						if (!TextUtils.isEmpty(lastModified)) {
							entry.setLastModified(newEntry.getLastModified());
						}
						newEntry.release();
						if (isModified) {
							entry.setContentEncoding(contentEncoding);
							OutputStream os = null;
							com.netease.cache.CacheEntry cache = entry.getDiskEntry();
							try {
								prepareEntry(key, entry);
								if (cache != null) {
									os = cache.openOutputStream(req.isDiskCacheOnly());
								}
								// With no output stream the code falls through to discardEntry
								// below. Here free space is checked only after the file is opened.
								if (os != null) {
									if (!hasFreeSpace(dataLength)) {
										throw new CacheException();
									}
									if (os != null) {
										int servedLen = copyStream(is, os, dataLength, response, req, expectResponseCode);
										os.close();
										cache.commit();
										entry.setContentLength(servedLen);
										long start = System.currentTimeMillis();
										CacheDao.insertEntry(AppContext.getContext(), "", key, entry);
										return;
									}
								}
							} catch (IOException e) { 
							    e.printStackTrace();
						    } finally{
						    	if (os != null){
						    		try {
						    			os.close();
						    		} catch (IOException e) {}
						    	}
						    	removeActiveEntry(cache);
							}
							// Reached after an IOException or a missing stream: the stale entry is
							// removed rather than left half-written.
							discardEntry(entry);
						} else {
							CacheDao.insertEntry(AppContext.getContext(), UserSession.getInstance().getToken(), key, entry);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Throws IllegalArgumentException, not IOException, so a cancel passes through the IOException
	 * catch blocks in the write paths and reaches their callers, while the finally blocks still
	 * run.
	 */
	private static void checkCancelled(Request req) {
		if (req.isCancelled()) {
			throw new IllegalArgumentException("cancel");
		}
	}

	/**
	 * Copies the body in 4 KiB chunks and returns the byte count. With a known length, it reads
	 * exactly that many bytes, and an early end of stream throws unless 206 was expected. Without
	 * a length, it reads to end of stream, or stops after 30 s without data. Either loop runs only
	 * while response is null or isConnected() is false; otherwise it throws "http closed".
	 */
	private static int copyStream(InputStream is, OutputStream os, int length, HttpResponse3 response, Request req, int expectResponseCode) 
	throws IOException {
		int offset = 0;
		int fileLen = 0;
		if (length > 0) {
			int servedLen = 0;
			int offsetLen = 0;
			int totalLen = 0;
			byte[] buf = new byte[4096];
			while (servedLen < length && (response == null || !response.isConnected())) {
				checkCancelled(req);
				// Caps each read at both the room left in the buffer and the bytes still owed. For
				// example, with length 10000, two full buffers are written inside the loop and the
				// last 1808 bytes after it.
				offsetLen = is.read(buf, offset, Math.min(buf.length - offset, length - servedLen));
				if (offsetLen != -1) {
					offset += offsetLen;
					servedLen += offsetLen;
					totalLen += offsetLen;
					if (offset == buf.length) {
						os.write(buf, 0, buf.length);
						offset = 0;
					}
				} else {
					// partial content may end before the expected length
					if (expectResponseCode == 206)
						break;
					throw new IOException("http readData from stream num mismatch");
				}
			}
			if (response!=null && response.isConnected())
				throw new IOException("http closed");
			if (offset > 0)
				os.write(buf, 0, offset);
			fileLen = totalLen;
		} else {
			int totalLen = 0;
			fileLen = 0;
			offset = 0;

			long lastTime = System.currentTimeMillis();
			byte[] buf = new byte[4096];
			while (response == null || !response.isConnected()) {
				checkCancelled(req);
				fileLen = is.read(buf, offset, buf.length - offset);
				long currentTime = System.currentTimeMillis();
				if (fileLen >= 0) {
					if (fileLen == 0) {
						if (currentTime - lastTime > 30000) // timeout
							break;
					} else {
						totalLen += fileLen;
						offset += fileLen;
						if (offset == buf.length) {
							os.write(buf, 0, buf.length);
							offset = 0;
						}
						lastTime = currentTime;
					}
				} else
					break;
			}
			if (offset > 0)
				os.write(buf, 0, offset);
			if (response!=null && response.isConnected())
				throw new IOException("http closed");
			fileLen = totalLen;
		}

		return fileLen;
	}

	/**
	 * Checks the volume that holds the cache root's parent folder.
	 */
	public static boolean hasFreeSpace(long dataLength) {
		String path = (new File(getCacheRootPath())).getParent();
		return DeviceNetworkUtil.hasEnoughSpace(path, dataLength);
	}

	private static void addActiveEntry(com.netease.cache.CacheEntry entry) {
		activeEntries.add(entry);
	}

	private static void removeActiveEntry(com.netease.cache.CacheEntry entry) {
		activeEntries.remove(entry);
	}
		
	/**
	 * Below 3 MiB free it throws; between 3 and 10 MiB, an active cache more than half full is
	 * cleaned with a 36-hour (129,600,000 ms) argument. It then binds the disk entry for key; only
	 * a newly created file is marked active.
	 */
	private static void prepareEntry(String key, CacheEntry cacheEntry) throws CacheException, SdCardException {
		long start = System.currentTimeMillis();
		long dataLimit = DeviceNetworkUtil.getAvailableBytes((new File(getCacheRootPath())).getParent());	
		if(dataLimit < 10*1024*1024) {
			if(dataLimit < 3*1024*1024) {
				throw new CacheException();
			} else {
				DiskCache cache = getActiveCache();
				if(cache.getSize() > cache.getMaxSize()>>1) {
					cache.clean(new ProgressTracker(), 36 * 3600 * 1000L, false);
				}
			}	
		}
		
		DiskCache cache = null;
		if (ScreenUtils.useSdCard()) {
			cache = dataCache;
		} else {
			cache = sdCardCache;
		}
		if (cache != null) {
			com.netease.cache.CacheEntry diskEntry = cache.getEntry(key);
			if (!diskEntry.exists()) {
				diskEntry.create();
				addActiveEntry(diskEntry);
			}
			cacheEntry.setDiskEntry(diskEntry);
		}
	}

	/**
	 * Deletes the disk file, then the row matching the current token, then releases the entry.
	 */
	public static void discardEntry(CacheEntry cacheEntry) {
		if(cacheEntry != null) {
			if (cacheEntry.getDiskEntry() != null)
				cacheEntry.getDiskEntry().delete();
			CacheDao.deleteEntry(AppContext.getContext(), UserSession.getInstance().getToken(), cacheEntry);
			cacheEntry.release();
		}
	}

	/**
	 * The expire time starts at -1 and stays there unless a directive or Expires sets it.
	 * Cache-Control is lowercased and split on spaces, commas and semicolons, and the first
	 * no-store, no-cache or max-age token decides: no-store gives null, no-cache gives 0, and
	 * max-age gives now plus seconds times 1000, or 24 h for "1d", or 0 for other text. For
	 * example, "public, max-age=600" expires 600,000 ms from now.
	 */
	private static CacheEntry buildEntryFromHeaders(String expires, String lastModified, String eTag, String cacheControl) {
		CacheEntry entry = new CacheEntry();
		entry.setExpireTime(-1L);
		entry.setExpires(expires);
		if (lastModified != null)
			entry.setLastModified(lastModified);
		if (eTag != null)
			entry.setETag(eTag);
		if (cacheControl != null) {
			String[] values = cacheControl.toLowerCase().split("[ ,;]");
			for (int i = 0; i < values.length; i++) {
				if ("no-store".equals(values[i])) {
					entry.setLastModified(null);
					return null;
				} else if ("no-cache".equals(values[i])) {
					entry.setExpireTime(0L);
					entry.setLastModified(null);
					return entry;
				} else if (values[i].startsWith("max-age")) {
					int equalsIndex = values[i].indexOf('=');//max-age=86400 , max-age:86400
					if (equalsIndex < 0) {
						equalsIndex = values[i].indexOf(':');
					}
					if (equalsIndex > 0) {
						String maxAgeStr = values[i].substring(equalsIndex + 1);
						try {
							long maxAge = Long.parseLong(maxAgeStr);
							if (maxAge >= 0)
								entry.setExpireTime(System.currentTimeMillis() + 1000 * maxAge);
						} catch (NumberFormatException ex) {
							if ("1d".equals(maxAgeStr)) {
								entry.setExpireTime(System.currentTimeMillis() + 24 * 3600 * 1000L);
							} else {
								entry.setExpireTime(0L);
							}
						}
					}
					return entry;
				}
			}
		}
		// Consulted only when no Cache-Control directive decided. A value of two characters or
		// fewer gives 0, and an unparsable date leaves -1.
		if (expires != null) {
			if (expires.length() <= 2)
				entry.setExpireTime(0L);
			else {
				try {
					Date d = getHttpDateFormat().parse(expires);
					entry.setExpireTime(d.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return entry;
	}

}
