/*
 * Records per-key integer values in the UsageRecord table, where UNIQUE (record_key) allows one
 * row per key. Writes go through DatabaseHelper.replace, so saving a key again overwrites its
 * value. Reads return 0 for an unknown key, which hasUsage treats as unused.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UsageRecordDao {

    public static void createTable(SQLiteDatabase db) {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE ").append("UsageRecord").append(" ( ").
                append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").
                append("record_key").append(" TEXT,").
                append("record_time").append(" INTEGER,").
                append(" UNIQUE (").append("record_key").append(" )").
                append(" ) ");
        db.execSQL(buf.toString());
    }

    public static boolean recordUsage(String key) {
        // Stores 1, which makes hasUsage return true for the key.
        return saveUsage(key, 1);
    }

    public static boolean saveUsage(String key, int value) {
        boolean ret = false;
        ContentValues data = new ContentValues();
        data.put("record_key", key);
        data.put("record_time", value);
        long insertRow = DatabaseHelper.getInstance().replace("UsageRecord", data);
        ret = insertRow != -1;
        return ret;
    }

    public static boolean hasUsage(String key) {
        // Any value above 0 counts as used; a missing row, a query error, or a stored 0 or
        // negative value give false.
        int value = getRecordTime(key);
        return value > 0;
    }

    public static int getRecordTime(String key) {
        int ret = 0;
        StringBuffer selection = new StringBuffer();
        selection.append("record_key").append(" = ? ");
        String[] selectionArgs = new String[]{key};
        Cursor cursor = DatabaseHelper.getInstance().query("UsageRecord", usageColumnes, selection.toString(), selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                ret = cursor.getInt(cursor.getColumnIndex("record_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Projection for getRecordTime; it must include record_time for getColumnIndex to find that
     * column.
     */
    static String[] usageColumnes = {
            "record_key",
            "record_time"};
}
