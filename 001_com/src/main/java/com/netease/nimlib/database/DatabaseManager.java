package com.netease.nimlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.nimlib.SdkRuntime;

/**
 * SDK 的本地数据库（音视频通话记录表 avchat）。
 */
public final class DatabaseManager {
    private static final DatabaseManager instance = new DatabaseManager();

    private Database database;

    public static DatabaseManager getInstance() {
        return instance;
    }

    public synchronized Database getDatabase() {
        if (database == null) {
            database = new Database(SdkRuntime.getContext());
        }
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.helper.close();
            database = null;
        }
    }

    /**
     * 对 SQLiteDatabase 的简单包装
     */
    public static final class Database {
        private final SQLiteOpenHelper helper;

        Database(Context context) {
            helper = new SQLiteOpenHelper(context, "nim_sdk.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS avchat (record_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, status INTEGER, direction INTEGER, record TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }

        public Cursor rawQuery(String sql) {
            return helper.getWritableDatabase().rawQuery(sql, null);
        }

        public long insert(String table, String nullColumnHack, ContentValues values) {
            return helper.getWritableDatabase().insert(table, nullColumnHack, values);
        }

        public long replace(String table, String nullColumnHack, ContentValues values) {
            return helper.getWritableDatabase().replace(table, nullColumnHack, values);
        }
    }
}
