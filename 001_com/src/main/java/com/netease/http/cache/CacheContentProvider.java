/*
 * Exposes one SQLite table of HTTP cache rows through a content provider, routing each request by
 * URI code: 0 runs the caller's selection as raw SQL, 1 addresses the whole table, and 2 addresses
 * one row whose id is the second path segment. Each operation takes a writable database from the
 * CacheDbHelper opened in onCreate. Id URIs are narrowed by appendIdSelection. Changes that affect
 * rows notify observers on the requested URI, which is the URI that query registers its cursors
 * on.
 */
package com.netease.http.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.common.BuildInfo;

public class CacheContentProvider extends ContentProvider {
	
	/**
	 * Maps URIs of a single authority to codes 0, 1 and 2; any other URI matches NO_MATCH (-1),
	 * and every operation then throws UnsupportedOperationException.
	 */
	private static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.netease.snailread", "rawquery", 0);
		URI_MATCHER.addURI("com.netease.snailread", "httpCacheTable", 1);
		URI_MATCHER.addURI("com.netease.snailread", "httpCacheTable/#", 2);
	}
	private CacheDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Opening the database here surfaces open or upgrade errors at startup; after an
		// SQLiteException dbHelper is left null, yet onCreate still returns true.
		try {
			dbHelper = CacheDbHelper.getInstance(getContext());
			// trigger first database open
			dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		}
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
			case 1:
				break;
			case 2:
				selection = appendIdSelection(uri, selection);
				break;
			default:
				throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
		}
		// For code 1 the caller's selection is passed unchanged, so a null selection deletes every
		// row.
		int ret = db.delete("httpCacheTable", selection, selectionArgs);
		if (ret > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		} else if (BuildInfo.getSdkVersion() < 8) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
			case 1:
				// Rows without a timestamp get the current epoch milliseconds, so every stored row
				// carries one.
				if (!values.containsKey("timestamp")) {
					values.put("timestamp", System.currentTimeMillis());
				}
				long rowId = db.insert("httpCacheTable", null, values);
				Uri retUri = CacheContract.Columns.CONTENT_URI;
				// insert returns -1 on failure; then nothing is notified and null is returned. On
				// success the result is the contract's CONTENT_URI with the new row id appended,
				// not the URI passed in.
				if (rowId > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					Uri insertedUri = ContentUris.withAppendedId(retUri, rowId);
					insertUri = insertedUri;
				}
				break;
			default : 
				throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
		}
		return insertUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		boolean bRawQuery = false;
		int code = URI_MATCHER.match(uri);
		switch (code) {
			case 0:
				bRawQuery = true;
				break;
			// Falls through to case 1: an id URI is a table query with the id clause added.
			case 2:
				selection = appendIdSelection(uri, selection);
			case 1:
				qb.setTables("httpCacheTable");
				break;
			default : 
				throw new UnsupportedOperationException("Cannot query that URI: " + uri);
		}

		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor ret;
		if (bRawQuery) {
			// For code 0 the selection string is the whole SQL statement, and projection and
			// sortOrder are ignored.
			ret = db.rawQuery(selection, selectionArgs);
		} else {
			ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		}
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
			case 1:
				break;
			case 2:
				selection = appendIdSelection(uri, selection);
				break;
			default:
				throw new UnsupportedOperationException("Cannot update that URI: " + uri);
		}
		// Updates also refresh the timestamp unless the caller supplies one.
		if (!values.containsKey("timestamp")) {
			values.put("timestamp", System.currentTimeMillis());
		}
		int ret = db.update("httpCacheTable", values, selection, selectionArgs);
		if (ret > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return ret;
	}
	
	/**
	 * Joins the id from the URI onto any selection. For example, "url = ?" with
	 * .../httpCacheTable/5 gives "url = ? AND _id = 5", and a null or empty selection gives just
	 * "_id = 5".
	 */
	private static String appendIdSelection(Uri uri, String selection) {
		if (!TextUtils.isEmpty(selection)) {
			selection = selection + " AND ";
		}
		String idSelection = "_id = " + uri.getPathSegments().get(1);
		return selection != null ? selection + idSelection : idSelection;
	}
}
