package com.netease.wakeup.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runs the wake-up table's statements, with their values as parameters.
 */
final class SqlHelper {
    private SqlHelper() {
    }

    static Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    static void execSQL(SQLiteOpenHelper helper, String sql, Object[] args) {
        helper.getWritableDatabase().execSQL(sql, args);
    }
}
