/*
 * Keeps, per account, a remaining reading time keyed by a timestamp in the ReadLeftTime table,
 * mapping TimeRange start to timestamp, position to left_time and end to tradeend_timestamp.
 * UNIQUE (uuid, timestamp) allows at most one row per account and timestamp, so a new pair goes
 * through insertLeftTime and an existing one through updateLeftTime; hasLeftTime tells which
 * applies. deleteOtherTimestamps drops all other timestamps of the account, leaving only the given
 * one.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.snailread.entity.TimeRange;

public class ReadLeftTimeDao {

    /**
     * Projection shared by hasLeftTime and findLeftTime; toLeftTime reads all three columns from
     * it.
     */
    private static String[] leftTimeColumnes = {"timestamp", "left_time", "tradeend_timestamp"};

    public static void createTable(SQLiteDatabase db) {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE ").append("ReadLeftTime").append(" ( ").
                append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").
                append("uuid").append(" TEXT NOT NULL,").
                append("timestamp").append(" INTEGER,").
                append("left_time").append(" INTEGER,").
                append("tradeend_timestamp").append(" INTEGER,").
                append(" UNIQUE (").append("uuid").append(",").append("timestamp").append(")").
                append(" ) ");
        db.execSQL(buf.toString());
    }

    /**
     * Returns false when the account already has a row with this start timestamp, because the
     * insert then breaks the UNIQUE constraint.
     */
    public static boolean insertLeftTime(TimeRange leftTime, String account) {
        boolean ret = false;
        ContentValues data = new ContentValues();
        data.put("uuid", account);
        data.put("timestamp", leftTime.getStart());
        data.put("left_time", leftTime.getPosition());
        data.put("tradeend_timestamp", leftTime.getEnd());

        long insetRow = DatabaseHelper.getInstance().insert("ReadLeftTime", data);
        ret = insetRow != -1;
        return ret;
    }

    /**
     * Matches the row by account and start timestamp and rewrites only the remaining time and end;
     * the timestamp itself is never changed here.
     */
    public static boolean updateLeftTime(TimeRange leftTime, String account) {
        boolean ret = false;

        String whereClause = "uuid" + " = ?  and " + "timestamp" + " = ? ";
        String[] whereArgs = {account, String.valueOf(leftTime.getStart())};
        ContentValues data = new ContentValues();
        data.put("left_time", leftTime.getPosition());
        data.put("tradeend_timestamp", leftTime.getEnd());

        long ok = DatabaseHelper.getInstance().update("ReadLeftTime", data, whereClause, whereArgs);
        ret = ok != -1;
        return ret;
    }

    /**
     * Uses != so the row with timeStamp survives: rows at 100, 200 and 300 with timeStamp 200
     * leave only the 200 row.
     */
    public static boolean deleteOtherTimestamps(long timeStamp, String account) {
        boolean ret = false;
        String whereClause = "uuid" + " = ?  and " + "timestamp" + " != ? ";

        String[] params = {account, String.valueOf(timeStamp)};

        long ok = DatabaseHelper.getInstance().delete("ReadLeftTime", whereClause, params);
        ret = ok != -1;
        return ret;
    }

    public static boolean hasLeftTime(long timeStamp, String account) {
        boolean ret = false;
        String selection = "uuid" + " = ?  and " + "timestamp" + " = ? ";
        String[] selectionArgs = {account, String.valueOf(timeStamp)};
        Cursor c = DatabaseHelper.getInstance().query("ReadLeftTime", leftTimeColumnes, selection, selectionArgs, null);
        try {
            if (c != null && c.getCount() > 0) {
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns null when no row matches or the query throws; with the UNIQUE key at most one row
     * can match.
     */
    public static TimeRange findLeftTime(long timeStamp, String account) {
        TimeRange ret = null;
        String selection = "uuid" + " = ?  and " + "timestamp" + " = ? ";
        String[] selectionArgs = {account, String.valueOf(timeStamp)};
        Cursor c = DatabaseHelper.getInstance().query("ReadLeftTime", leftTimeColumnes, selection, selectionArgs, null);
        try {
            if (c != null && c.getCount() > 0 && c.moveToNext()) {
                ret = toLeftTime(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    private static TimeRange toLeftTime(Cursor c) {
        long timestamp = c.getLong(c.getColumnIndex("timestamp"));
        long leftTime = c.getLong(c.getColumnIndex("left_time"));
        long timestampEnd = c.getLong(c.getColumnIndex("tradeend_timestamp"));
        return new TimeRange(timestamp, leftTime, timestampEnd);
    }
}
