/*
 * Reads and writes CallRecord rows in the avchat table and finds them by channel id. A row stores
 * the record id, channel id, status value, direction flag and the full JSON from toJson(false).
 * queryRecord rebuilds the record from that JSON and reattaches the row's record id, and
 * saveRecord writes the resulting record id back onto the record it saves.
 */
package com.netease.nimlib.avchat;

import android.content.ContentValues;
import android.database.Cursor;

import com.netease.nimlib.database.DatabaseManager;

public final class RecordDao {
    private static ContentValues buildValues(CallRecord callRecord) {
        ContentValues contentValues = new ContentValues();
        // record_id is included only when positive, so a new record gets its id from the insert,
        // while an existing one carries its id into replace.
        if (callRecord.getRecordId() > 0) {
            contentValues.put("record_id", Long.valueOf(callRecord.getRecordId()));
        }
        contentValues.put("channel_id", Long.valueOf(callRecord.getChannelId()));
        contentValues.put("status", Integer.valueOf(callRecord.getState().getValue()));
        // Direction is 0 for incoming and 1 for outgoing, following CallRecord.isIncoming.
        contentValues.put("direction", Integer.valueOf(callRecord.isIncoming() ? 0 : 1));
        contentValues.put("record", callRecord.toJson(false));
        return contentValues;
    }

    public static CallRecord queryRecord(long channelId) {
        CallRecord callRecord = null;
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery("SELECT record_id, record FROM avchat where channel_id='" + channelId + "'");
        if (cursor != null) {
            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                callRecord = CallRecord.fromJson(cursor.getString(1));
                callRecord.setRecordId(cursor.getLong(0));
            }
            cursor.close();
        }
        return callRecord;
    }

    public static void saveRecord(CallRecord callRecord) {
        long recordId;
        long channelId = callRecord.getChannelId();
        // Nonpositive channel ids never look up a row, so each such save inserts a new one; e.g.
        // two records with channel 0 become two rows.
        if (channelId <= 0) {
            recordId = 0;
        } else {
            Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery("SELECT record_id FROM avchat where channel_id='" + channelId + "'");
            if (cursor != null) {
                recordId = cursor.moveToNext() ? cursor.getLong(0) : 0L;
                cursor.close();
            } else {
                recordId = 0;
            }
        }
        if (recordId == 0) {
            callRecord.setRecordId(DatabaseManager.getInstance().getDatabase().insert("avchat", null, buildValues(callRecord)));
        } else {
            // The found id is set first so that buildValues includes record_id in the replacement
            // values.
            callRecord.setRecordId(recordId);
            DatabaseManager.getInstance().getDatabase().replace("avchat", null, buildValues(callRecord));
        }
    }
}
