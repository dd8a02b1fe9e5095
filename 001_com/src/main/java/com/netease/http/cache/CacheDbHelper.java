/*
 * Creates the SQLite database httpCache.db at schema version 1, with one table of HTTP cache
 * metadata and an index on its url column. getInstance hands out one shared helper made on the
 * first call, and onUpgrade does nothing.
 */
package com.netease.http.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
	private static CacheDbHelper instance = null;
	Context context;

	public static CacheDbHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new CacheDbHelper(context);
		}
		return instance;
	}

	private CacheDbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public CacheDbHelper(final Context context) {
		this(context, "httpCache.db", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * 创建数据库
	 */
	void createTables(final SQLiteDatabase db) {
		createTable(db);
	}

	void createTable(final SQLiteDatabase db) {
		// UNIQUE (url) ON CONFLICT REPLACE makes an insert for an already cached URL replace the
		// existing row instead of failing, so each URL has at most one row.
		db.execSQL("CREATE TABLE httpCacheTable (_id INTEGER PRIMARY KEY, account TEXT, url TEXT, filepath TEXT, lastmodify TEXT, etag TEXT, expires INTEGER, expiresstring TEXT, encoding TEXT," + "contentlength INTEGER, timestamp INTEGER,data1 TEXT, UNIQUE (url) ON CONFLICT REPLACE);");
		createIndex(db);
	}

	void createIndex(final SQLiteDatabase db) {
		db.execSQL("CREATE INDEX cacheUrlIndex ON httpCacheTable (url)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

	}

}
