/*
 * Stores per-account reading sessions in the ReadDurationRecord table and tracks each row's upload
 * state in the action column: 0 while pending, 1 once uploaded. saveRecord writes new rows as
 * pending, loadPendingRecords returns an account's pending rows with their _id, and markUploaded
 * flips those ids to 1. deleteBefore later purges uploaded rows whose end_time is older than a
 * cutoff. All reads and writes go through the shared DatabaseHelper singleton.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.snailread.entity.ReadRecord;

import java.util.ArrayList;
import java.util.List;

public class ReadDurationDao {
    public static void createTable(SQLiteDatabase db) {

        // effect_time is part of the fresh schema here, while older files gain it from
        // DatabaseHelper.upgradeV1.
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE ").append("ReadDurationRecord").append(" ( ").
                append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").
                append("uuid").append(" TEXT NOT NULL,").
                append("book_id").append(" TEXT NOT NULL,").
                append("article_id").append(" TEXT NOT NULL,").
                append("percent").append(" INTEGER,").
                append("start_time").append(" INTEGER,").
                append("end_time").append(" INTEGER,").
                append("read_times").append(" INTEGER,").
                append("read_words").append(" INTEGER,").
                append("action").append(" INTEGER,").
                append("effect_time").append(" INTEGER").
                append(" ) ");
        db.execSQL(buf.toString());
    }

    public static boolean saveRecord(ReadRecord rd, String account) {
        boolean ret = false;
        ContentValues data = new ContentValues();
        // Account, book id and article id fill NOT NULL columns, so a record lacking any of them
        // is skipped and false returned without touching the database.
        if (account != null && rd.getBookId() != null && rd.getArticleId() != null) {

            data.put("uuid", account);
            data.put("book_id", rd.getBookId());
            data.put("article_id", rd.getArticleId());
            data.put("percent", rd.getPercent());
            data.put("start_time", rd.getStartTime());
            data.put("end_time", rd.getEndTime());
            data.put("read_times", rd.getReadTimes());
            data.put("read_words", rd.getReadWords());
            // action 0: not uploaded yet
            data.put("action", 0);
            data.put("effect_time", rd.getEffectiveReadTimes());


            long insetRow = DatabaseHelper.getInstance().insert("ReadDurationRecord", data);

            if (insetRow != -1) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Builds one OR clause with a placeholder per id: for ids {3, 7} the clause is "_id = ? or _id
     * = ? " with params {"3", "7"}, marking both rows in a single update.
     */
    public static boolean markUploaded(long[] ids) {
        boolean ret = false;
        String whereClause = "";
        String[] params = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause += "or ";
            }
            whereClause += "_id = ? ";
            params[i] = String.valueOf(ids[i]);
        }

        ContentValues tmpValues = new ContentValues();
        // action 1: uploaded
        tmpValues.put("action", 1);
        long ok = DatabaseHelper.getInstance().update("ReadDurationRecord", tmpValues, whereClause, params);

        if (ok != -1) {
            ret = true;
        }

        return ret;
    }

    /**
     * Only rows already marked uploaded (action 1) with end_time below time are deleted; pending
     * rows are kept however old, so unsent data is not lost.
     */
    public static boolean deleteBefore(long time) {
        boolean ret = false;
        String whereClause = "end_time" + " < ?  and " + "action"
                + " = ?";
        String[] params = new String[]{String.valueOf(time), String.valueOf(1)};

        long ok = DatabaseHelper.getInstance().delete("ReadDurationRecord", whereClause, params);
        if (ok != -1) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns an empty list, not null, when nothing is pending or the query throws; the exception
     * is only printed.
     */
    public static List<ReadRecord> loadPendingRecords(String account) {
        List<ReadRecord> ret = new ArrayList<ReadRecord>();

        // Every column toRecord reads must appear in this projection, since getColumnIndex looks
        // names up in it.
        String[] columnes = {"_id",
                "book_id",
                "article_id",
                "percent",
                "start_time",
                "end_time",
                "read_times",
                "read_words",
                "effect_time"};
        String selection = "uuid" + " = ?  and " + "action" + " = ? ";
        String[] selectionArgs = {account, String.valueOf(0)};
        Cursor c = DatabaseHelper.getInstance().query("ReadDurationRecord", columnes, selection, selectionArgs, null);
        try {
            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {
                    ReadRecord tmp = toRecord(c);
                    ret.add(tmp);
                }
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
     * The row id travels into ReadRecord so callers can hand it back to markUploaded; effect_time
     * is set separately because the constructor does not take it.
     */
    private static ReadRecord toRecord(Cursor c) {
        long rowId = c.getLong(c.getColumnIndex("_id"));
        String bookId = c.getString(c.getColumnIndex("book_id"));
        String articleId = c.getString(c.getColumnIndex("article_id"));
        int percent = c.getInt(c.getColumnIndex("percent"));
        long startTime = c.getLong(c.getColumnIndex("start_time"));
        long endTime = c.getLong(c.getColumnIndex("end_time"));
        int readTimes = c.getInt(c.getColumnIndex("read_times"));
        int readWords = c.getInt(c.getColumnIndex("read_words"));
        int effectTime = c.getInt(c.getColumnIndex("effect_time"));
        ReadRecord ret = new ReadRecord(rowId, bookId, articleId, percent, startTime, endTime, readTimes, readWords);
        ret.setEffectiveReadTimes(effectTime);
        return ret;
    }
}
