/*
 * Maps HTTP cache metadata between CacheEntry objects and rows behind the cache content URI, using
 * the context's ContentResolver for every call. queryEntry builds an entry from a row, insertEntry
 * writes a full row, updateEntry refreshes a URL's file path, timestamp and stale flag, and
 * deleteEntry removes a row by id. Insert and update read the entry's file path, so the entry must
 * have its file set.
 */
package com.netease.http.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.netease.common.Logger;

public class CacheDao {

	/**
	 * Column order is fixed because queryEntry reads by position: index 4 is filepath and index 11
	 * is data1, so reordering this array breaks it.
	 */
	public static String[] projection = { "_id", "account", "url", "lastmodify", "filepath", "expiresstring", "expires", "etag", "encoding", "contentlength", "timestamp", "data1" };
	private static String[] countProjection = { "COUNT(*)" };
	private static String[] sumProjection = { "SUM(contentlength)" };

	public static void updateEntry(final Context context, final String url, final CacheEntry entry) {
		if (context == null || url == null) {
			return;
		}
		final ContentValues value = new ContentValues();
		// The stale flag is stored as "f" in data1; an update only ever sets it and never resets
		// it to empty.
		if (entry.isStale()) {
			value.put("data1", "f");
		}
		value.put("filepath", entry.getFile().getPath());
		value.put("timestamp", System.currentTimeMillis());
		context.getContentResolver().update(CacheContract.Columns.CONTENT_URI, value, "url =?", new String[] { url });
	}

	public static CacheEntry queryEntry(final Context context, final String account, final String url) {
		CacheEntry cacheEntry = null;
		if (url == null) {
			return cacheEntry;
		}
		String selection;
		String[] selectionArgs;
		// With no account the lookup matches the URL alone, across every account.
		if (account == null) {
			selection = "url =?";
			selectionArgs = new String[] { url };
		}
		else {
			selection = "account = ? AND url = ?";
			selectionArgs = new String[] { account, url };
		}
		final Cursor cursor = context.getContentResolver().query(CacheContract.Columns.CONTENT_URI, projection, selection, selectionArgs, null);
		try {
			// Only the first matching row is read; no row, or a null cursor, yields null.
			if (cursor != null && cursor.moveToFirst()) {
				cacheEntry = new CacheEntry();
				final com.netease.cache.CacheEntry cacheFile = CacheManager.findEntryByFile(cursor.getString(4));
				cacheEntry.setFile(cacheFile);
				cacheEntry.setLastModified(cursor.getString(3));
				cacheEntry.setEtag(cursor.getString(7));
				cacheEntry.setExpires(cursor.getLong(6));
				cacheEntry.setExpiresString(cursor.getString(5));
				cacheEntry.setEncoding(cursor.getString(8));
				cacheEntry.setContentLength(cursor.getLong(9));
				cacheEntry.setId(cursor.getLong(0));
				// Any data1 other than "f", including null, reads as not stale.
				cacheEntry.setStale("f".equals(cursor.getString(11)));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cacheEntry;
	}

	public static void insertEntry(final Context context, final String account, final String url, final CacheEntry entry) {
		if (url == null) {
			return;
		}

		final ContentValues value = new ContentValues();
		value.put("account", account);
		value.put("url", url);
		value.put("lastmodify", entry.getLastModified());
		value.put("filepath", entry.getFile().getPath());
		value.put("expiresstring", entry.getExpiresString());
		value.put("expires", entry.getExpires());
		value.put("etag", entry.getEtag());
		value.put("encoding", entry.getEncoding());
		value.put("contentlength", entry.getContentLength());
		// A fresh row gets no timestamp here; updateEntry sets it on later touches.
		value.put("data1", entry.isStale() ? "f" : "");

		context.getContentResolver().insert(CacheContract.Columns.CONTENT_URI, value);
	}

	public static void deleteEntry(final Context context, final String url, final CacheEntry cacheEntry) {
		// An id below zero means the entry was never loaded from a row (CacheEntry defaults to
		// -1), so there is nothing to delete by id and it is only logged.
		if (cacheEntry != null && cacheEntry.getId() >= 0) {
            final Uri uri = ContentUris.withAppendedId(CacheContract.Columns.CONTENT_URI, cacheEntry.getId());
            context.getContentResolver().delete(uri, "", null);
        }
		else {
            Logger.error("delete cache", "" + (cacheEntry != null ? cacheEntry.getFile() : ""));
        }
	}

}
