package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tracker's store: events waiting for upload, the batches (metrics) being uploaded, and the
 * tracker's own state (user id, super properties, queued close event, counters, activation flags).
 * An event is pending while its metrics id is 0; a batch marks its events with its id, and the
 * uploaded data is deleted together.
 */
final class MetricsStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "mobidroid.db";
    private static final int DB_VERSION = 1;

    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SUPER = "super_properties";
    private static final String KEY_CLOSE_EVENT = "close_event";
    private static final String KEY_LAST_CLOSE = "last_close_time";
    private static final String KEY_SESSION_START = "session_start_time";
    private static final String KEY_SESSION_NUMBER = "session_number";
    private static final String KEY_UPLOAD_NUMBER = "upload_number";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_APP_ACTIVATED = "app_activated";

    private static MetricsStore instance;

    private final Context context;

    private MetricsStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    static synchronized MetricsStore getInstance(Context context) {
        if (instance == null) {
            instance = new MetricsStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, metrics_id INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE metrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, upload_number INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE state (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void setAppKey(String appKey) {
        put(KEY_APP_KEY, appKey);
    }

    String getUserId() {
        return get(KEY_USER_ID);
    }

    void saveUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    String loadSuperProperties() {
        return get(KEY_SUPER);
    }

    void saveSuperProperties(String json) {
        put(KEY_SUPER, json);
    }

    boolean insertEvent(String json) {
        if (json == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("json", json);
        return getWritableDatabase().insert("events", null, values) != -1;
    }

    long getEventCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
    }

    long getUploadableEventCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events", "metrics_id = 0");
    }

    /** The pending events' JSON, oldest first. */
    List<String> getPendingEvents() {
        List<String> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("events", new String[]{"json"}, "metrics_id = 0", null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Returns the batch's row id, or -1 when it could not be saved. */
    long saveMetrics(String json, long uploadNumber) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        values.put("upload_number", uploadNumber);
        return getWritableDatabase().insert("metrics", null, values);
    }

    /** Marks every pending event as part of the batch. */
    boolean markEvents(long metricsId) {
        ContentValues values = new ContentValues();
        values.put("metrics_id", metricsId);
        getWritableDatabase().update("events", values, "metrics_id = 0", null);
        return true;
    }

    /** The saved batches as one JSON array, oldest first. */
    String getUploadJson() {
        StringBuilder sb = new StringBuilder("[");
        Cursor c = getReadableDatabase().query("metrics", new String[]{"json"}, null, null, null, null, "_id");
        try {
            boolean first = true;
            while (c.moveToNext()) {
                if (!first) {
                    sb.append(',');
                }
                sb.append(c.getString(0));
                first = false;
            }
        } finally {
            c.close();
        }
        return sb.append(']').toString();
    }

    /** Deletes the saved batches and the events they hold. */
    void deleteUploadedData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("events", "metrics_id != 0", null);
            db.delete("metrics", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    long increaseUploadNumber() {
        long n = getLong(KEY_UPLOAD_NUMBER) + 1;
        put(KEY_UPLOAD_NUMBER, String.valueOf(n));
        return n;
    }

    /** Keeps the close event of the last session (null drops it); the close time is kept with it. */
    boolean queueCloseEvent(String json) {
        put(KEY_CLOSE_EVENT, json);
        if (json != null) {
            put(KEY_LAST_CLOSE, String.valueOf(System.currentTimeMillis() / 1000));
        }
        return true;
    }

    /** Takes the queued close event off the queue. */
    String getQueuedCloseEvent() {
        String json = get(KEY_CLOSE_EVENT);
        if (json != null) {
            put(KEY_CLOSE_EVENT, null);
        }
        return json;
    }

    long getLastCloseTime() {
        return getLong(KEY_LAST_CLOSE);
    }

    void saveSessionStartTime(long time) {
        put(KEY_SESSION_START, String.valueOf(time));
    }

    /** Counts sessions: each call is one more. */
    long getSessionNumber() {
        long n = getLong(KEY_SESSION_NUMBER) + 1;
        put(KEY_SESSION_NUMBER, String.valueOf(n));
        return n;
    }

    long getDatabaseSize() {
        File file = context.getDatabasePath(DB_NAME);
        return file != null && file.exists() ? file.length() : 0;
    }

    boolean isActivated() {
        return "1".equals(get(KEY_ACTIVATED));
    }

    void markActivated() {
        put(KEY_ACTIVATED, "1");
    }

    boolean isAppActivated() {
        return "1".equals(get(KEY_APP_ACTIVATED));
    }

    void markAppActivated() {
        put(KEY_APP_ACTIVATED, "1");
    }

    void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    private String get(String name) {
        Cursor c = getReadableDatabase().query("state", new String[]{"value"}, "name = ?", new String[]{name}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private long getLong(String name) {
        String v = get(name);
        try {
            return v == null ? 0 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void put(String name, String value) {
        if (value == null) {
            getWritableDatabase().delete("state", "name = ?", new String[]{name});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
