/*
 * Extracts every entry of a cached zip file into a destination directory and returns that
 * directory path with a trailing slash. Returns null when the archive file is absent or extraction
 * fails, and on failure also deletes the archive.
 */
package com.netease.util;

import com.netease.cache.CacheEntry;
import com.netease.common.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
	/**
	 * 解压缩，返回解压缩的路径
	 */
	public static final String unzipAll(final CacheEntry cacheFile, final String dstPath) {
		String target = dstPath;
		if (cacheFile.exists()) {
			// For example /data/book becomes /data/book/, so entry names can be appended to it
			// directly.
			if (!target.endsWith("/")) {
				target = target + "/";
			}
			try {
				final ZipFile zipFile = new ZipFile(cacheFile.getPath());
				try {
				final File dir = new File(target);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				final Enumeration<? extends ZipEntry> entries = zipFile.entries();
				ZipEntry entry;
				while (entries.hasMoreElements()) {
					entry = entries.nextElement();
					// Backslash separators in entry names become slashes, so a\b.txt lands in
					// a/b.txt.
					final String name = entry.getName().replace('\\', '/');
					if (entry.isDirectory()) {
						new File(target + name).mkdirs();
					} else {
						final BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry), 8192);
						try {
						final File file = new File(target, name);
						// 跳过指向目标目录之外的条目
						if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
							is.close();
							continue;
						}
						final File parent = file.getParentFile();
						if (parent != null && (!parent.exists())) {
							parent.mkdirs();
						}
						final FileOutputStream fos = new FileOutputStream(file);
						final BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
						try {
						final byte data[] = new byte[2048];
						int count;
						while ((count = is.read(data, 0, 2048)) != -1) {
							bos.write(data, 0, count);
						}
						bos.flush();
						} finally {
						bos.close();
						}
						} finally {
						is.close();
						}
					}
				}
				} finally {
				zipFile.close();
				}
				return target;
			} catch (final Exception e) {
				e.printStackTrace();
				// Any exception also deletes the archive; files already written are left in place.
				cacheFile.delete();
				Logger.error("ZipUtil", "sysUnzipAll解压异常, target=" + target + " 异常信息:" + e.getMessage());
			}
		}
		return null;
	}
}
