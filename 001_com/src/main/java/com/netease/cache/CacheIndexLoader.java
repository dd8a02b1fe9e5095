/*
 * Rebuilds a DiskCache's in-memory file count and total size on a background thread by checking
 * recorded stats against real directory listings. Each of the 256 buckets keeps its recorded stats
 * unless the listed file count is off by more than 3; then it is recounted from file lengths. A
 * missing bucket directory is created. The cache-wide recorded count is then checked against the
 * bucket totals plus the root listing. The ready flag stays false throughout, and listeners are
 * told once it turns true.
 */
package com.netease.cache;

import java.io.File;

class CacheIndexLoader implements Runnable {
	/**
	 * The cache being indexed; run writes its ready and overflow flags and its bucket stats
	 * directly.
	 */
	final DiskCache cache;

	CacheIndexLoader(DiskCache cacheManager) {
		cache = cacheManager;
	}

	@Override
	public void run() {
		cache.ready = false;
		int fileCount = 0;
		File dir = cache.getDir();
		if (dir.exists()) {
			String[] names = dir.list();
			// More than 256 + 4 root entries sets overflow, which makes DiskCache.get also look
			// for keys in the root directory.
			if (names != null && names.length > 256 + 4) {
				cache.overflow = true;
			}

			final long[] hdrStats = CacheDir.readStats(cache);
			int hdrCount = (int) hdrStats[0];
			long hdrSize = hdrStats[1];

			long totalSize = 0;
			for (int i = 0; i < 256; i++) {
				names = cache.buckets[i].getDir().list();
				cache.buckets[i].setEntryNames(names);
				if (names != null) {
					long[] stats = CacheDir.readStats(cache.buckets[i]);
					// validate the file number
					if (Math.abs(names.length - stats[0]) > 3) {
						// Example: 10 files recorded but 14 listed differ by 4, which is over 3,
						// so the bucket is reset and recounted as 14 files with their summed
						// lengths.
						cache.buckets[i].reset();
						int nlen = names.length;
						String parentPath = cache.buckets[i].getDirPath();
						stats[0] = nlen;
						stats[1] = 0;
						for (int j = 0; j < nlen; j++) {
							File f = new File(parentPath, names[j]);
							stats[1] += f.length();
							names[j] = null;
						}
					}
					cache.buckets[i].updateStats((int) stats[0], stats[1]);
					fileCount += cache.buckets[i].getCount();
					totalSize += cache.buckets[i].getSize();
				} else {
					cache.buckets[i].createDir();
				}
			}
			names = dir.list();
			if (names != null) {
				fileCount += names.length;
			}
			// Example: a recorded count of 500 against 525 found differs by 25, over the limit, so
			// totals are recomputed from scratch; a recorded count of zero or less always forces
			// this.
			if (Math.abs(hdrCount - fileCount) > 20 || hdrCount <= 0) {// 失败计数最多20,否则重建
				cache.reset();
				fileCount = 0;
				if (names != null) {
					int nlen = names.length;
					fileCount += nlen;
					totalSize = 0;
					for (int j = 0; j < nlen; j++) {
						File f = new File(dir, names[j]);
						totalSize += f.length();
						names[j] = null;
					}
					for (int i = 0; i < 256; i++) {
						fileCount += cache.buckets[i].getCount();
						totalSize += cache.buckets[i].getSize();
					}
				} else {
					totalSize = 0;
				}

				cache.updateStats(fileCount, totalSize);
			} else {
				cache.updateStats(hdrCount, hdrSize);
			}
		}
		// This is reached even when the directory does not exist, so listeners are still notified,
		// with zero totals.
		cache.ready = true;
		cache.notifyListeners();
	}
}
