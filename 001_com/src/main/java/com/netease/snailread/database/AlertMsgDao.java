/*
 * Counts how many times each message has been shown as an alert, with one row per msg_id in the
 * SQLite table AlertMsg. addAlertCount reads the current count with getAlertCount, adds to it and
 * writes the total back with replace. It relies on the UNIQUE msg_id so that an existing row is
 * superseded instead of duplicated.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AlertMsgDao {

    /**
     * 已经提示的消息
     * AlertMsg(
     * id,  [long]
     * msg_id,    [long] 消息id
     * has_alert_count   [int] 已经提示的次数
     * )
     */
    static String[] columns = new String[]{
            "msg_id",
            "has_alert_count",
    };

    /**
     * UNIQUE (msg_id) keeps one row per message. Without it, each replace in addAlertCount would
     * add another row, and getAlertCount would read only the first of them.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer(50);
        sb.append(" CREATE TABLE ").append("AlertMsg").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("msg_id").append(" INTEGER,")
                .append("has_alert_count").append(" INTEGER,")
                .append(" UNIQUE (").append("msg_id").append(" )")
                .append(" ) ");
        db.execSQL(sb.toString());
    }

    /**
     * Adds count to the stored total and writes the sum back through replace. For example, 2
     * stored plus 1 gives 3. A message with no row starts from 0.
     */
    public static boolean addAlertCount(long msgId, int count) {
        int oldCount = getAlertCount(msgId);
        count += oldCount;

        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("has_alert_count", count);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper.replace("AlertMsg", values) != -1;
    }

    /**
     * Returns 0 both for a message with no row and when reading throws, so addAlertCount treats
     * either case as a fresh start from zero.
     */
    public static int getAlertCount(long msgId) {
        StringBuffer sb = new StringBuffer();
        sb.append("msg_id").append(" = ? ");
        String[] whereArgs = {String.valueOf(msgId)};
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.query("AlertMsg",
                columns, sb.toString(), whereArgs, null);
        int alertCount = 0;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    alertCount = cursor.getInt(cursor.getColumnIndex("has_alert_count"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return alertCount;
    }
}
