/*
 * Stores, reads and trims event records in one SQLite table, reached through the shared
 * ESSQLiteOpenHelper instance. createTable runs when the database is first created. insert maps an
 * ActionLog onto a row, queryLogs maps rows back to ActionLog objects, and deleteOldest removes
 * rows by _id. The COLUMNS array and the INDEX_ constants together fix which cursor position holds
 * which field, so the two must stay in the same order.
 */
package com.netease.eventstatis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionLogTable {

    /**
     * Cursor positions for queries that project COLUMNS; each value is that column's index in the
     * array, e.g. INDEX_TIME 4 is COLUMNS[4], time.
     */
    public static final int INDEX_USER_ID = 0;
    public static final int INDEX_EVENT_ID = 1;
    public static final int INDEX_CATEGORY = 2;
    public static final int INDEX_ATTRIBUTES = 3;
    public static final int INDEX_TIME = 4;
    public static final int INDEX_CLIENT_VERSION = 5;
    public static final int INDEX_OS_VERSION = 6;

    /**
     * Projection used by queryLogs. Its order defines the INDEX_ constants above, and its length
     * sizes the ContentValues in insert.
     */
    static String[] COLUMNS = {
            ActionLogColumns.COLUMN_USER_ID,
            ActionLogColumns.COLUMN_EVENT_ID,
            ActionLogColumns.COLUMN_CATEGORY,
            ActionLogColumns.COLUMN_ATTRIBUTES,
            ActionLogColumns.COLUMN_TIME,
            ActionLogColumns.COLUMN_CLIENT_VERSION,
            ActionLogColumns.COLUMN_OS_VERSION
    };

    /**
     * Called from onCreate. Defaults only apply when a column is left out of an insert. insert
     * always sets every column, so a null user id or event id breaks NOT NULL and that insert
     * fails.
     */
    public static void createTable(SQLiteDatabase db)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE ").append(ActionLogColumns.TABLE_NAME).append(" ( ")
                .append(ActionLogColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(ActionLogColumns.COLUMN_USER_ID).append(" TEXT NOT NULL DEFAULT '',")
                .append(ActionLogColumns.COLUMN_EVENT_ID).append(" TEXT NOT NULL ,")
                .append(ActionLogColumns.COLUMN_CATEGORY).append(" TEXT DEFAULT '',")
                .append(ActionLogColumns.COLUMN_ATTRIBUTES).append(" TEXT DEFAULT '',")
                .append(ActionLogColumns.COLUMN_TIME).append(" INTEGER ,")
                .append(ActionLogColumns.COLUMN_CLIENT_VERSION).append(" TEXT DEFAULT '',")
                .append(ActionLogColumns.COLUMN_OS_VERSION).append(" TEXT DEFAULT ''")
                .append(" ) ");
        db.execSQL(sb.toString());
    }

    /**
     * Returns false for a null log. Otherwise it returns true only when SQLite reports a positive
     * row id, so a failed insert (SQLiteDatabase.insert gives -1) yields false rather than an
     * exception.
     */
    public static boolean insert(Context ctx, ActionLog log)
    {
        boolean suc = false;
        if(log != null)
        {
            final ContentValues cv = new ContentValues(COLUMNS.length);
            cv.put(ActionLogColumns.COLUMN_USER_ID, log.getUserId());
            cv.put(ActionLogColumns.COLUMN_EVENT_ID, log.getEventId());
            cv.put(ActionLogColumns.COLUMN_CATEGORY, log.getCategory());
            cv.put(ActionLogColumns.COLUMN_ATTRIBUTES, log.getAttributes());
            cv.put(ActionLogColumns.COLUMN_TIME, log.getTime());
            cv.put(ActionLogColumns.COLUMN_CLIENT_VERSION, log.getClientVersion());
            cv.put(ActionLogColumns.COLUMN_OS_VERSION, log.getOsVersion());
            ESSQLiteOpenHelper helper = ESSQLiteOpenHelper.getInstance(ctx);
            suc = helper.insert(ActionLogColumns.TABLE_NAME, cv) > 0;
        }
        return suc;
    }

    /**
     * Deletes the rows whose _id appears in a subquery limited to count rows. That subquery has no
     * ORDER BY, so SQLite decides which rows it picks. A count of zero or less does nothing.
     */
    public static void deleteOldest(Context ctx, int count)
    {
        if(count > 0)
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(" DELETE FROM ").append(ActionLogColumns.TABLE_NAME).append(" WHERE ")
                    .append(ActionLogColumns._ID).append(" IN ")
                    .append(" ( ")
                    .append("SELECT ").append(ActionLogColumns._ID).append(" FROM ").append(ActionLogColumns.TABLE_NAME).append(" LIMIT ").append(count)
                    .append(" ) ");
            ESSQLiteOpenHelper helper = ESSQLiteOpenHelper.getInstance(ctx);
            helper.getWritableDatabase().execSQL(sb.toString());
        }
    }


    /**
     * limit goes into SQLite's LIMIT clause as text: 5 returns at most 5 rows, 0 returns none, and
     * a negative value returns all. No ordering is requested.
     */
    public static List<ActionLog> queryLogs(Context ctx, int limit) {
        final ESSQLiteOpenHelper helper = ESSQLiteOpenHelper.getInstance(ctx);
        final SQLiteDatabase db = helper.getWritableDatabase();
        final Cursor cursor = db.query(ActionLogColumns.TABLE_NAME, COLUMNS, null, null, null, null, null, String.valueOf(limit));
        List<ActionLog> logs = null;
        if (cursor != null) {
            try {
                // Sized from the row count so the list does not have to grow while the loop adds
                // one ActionLog per row.
                logs = new ArrayList<ActionLog>(cursor.getCount());
                for (; cursor.moveToNext(); ) {
                    ActionLog log = new ActionLog();
                    log.setUserId(cursor.getString(INDEX_USER_ID))
                            .setUserId(cursor.getString(INDEX_USER_ID))
                            .setEventId(cursor.getString(INDEX_EVENT_ID))
                            .setCategory(cursor.getString(INDEX_CATEGORY))
                            .setAttributes(cursor.getString(INDEX_ATTRIBUTES))
                            .setTime(cursor.getLong(INDEX_TIME))
                            .setClientVersion(cursor.getString(INDEX_CLIENT_VERSION))
                            .setOsVersion(cursor.getString(INDEX_OS_VERSION));
                    logs.add(log);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a column throws.
                cursor.close();
            }
        } else {
            // Collections.emptyList is immutable, so callers must not add to the list returned in
            // this branch.
            logs = Collections.emptyList();
        }
        return logs;
    }


}
