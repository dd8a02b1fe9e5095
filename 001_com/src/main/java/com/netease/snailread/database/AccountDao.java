/*
 * Stores one row per account in the SQLite table Account, keyed by a unique uuid, and reads or
 * writes its columns through the shared DatabaseHelper instance. The account is held as uuid plus
 * user info serialized to JSON text. The last note sync time, coin balance and total read time are
 * separate numeric columns, each with its own getter and setter by uuid. insert must create the
 * row first, because update and every setter only change an existing row and never create one. The
 * numeric getters return 0 for an empty uuid or a missing row, and findByUuid returns null when no
 * row matches or reading fails.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDao {

    /**
     * 用户账号
     * Account(
     * id,  [long]
     * uuid,    [String] 帐号uuid
     * user_info,   [UserInfo] 个人信息json格式
     * last_sync_note   [long] 上次笔记同步时间
     * sanil_coin   [long] 闪银
     * total_read_time  [long] 总共阅读时间
     * )
     */
    static String[] columns = new String[]{
            "uuid",
            "user_info",
            "last_sync_note",
    };

    /**
     * sanil_coin and total_read_time default to 0, so a freshly inserted account reads 0 for both.
     * last_sync_note has no default and stays NULL until setLastSyncNote writes it.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer(50);
        sb.append(" CREATE TABLE ").append("Account").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("uuid").append(" TEXT NOT NULL,")
                .append("user_info").append(" TEXT,")
                .append("last_sync_note").append(" INTEGER,")
                .append("sanil_coin").append(" INTEGER DEFAULT 0,")
                .append("total_read_time").append(" INTEGER DEFAULT 0,")
                .append(" UNIQUE (").append("uuid").append(" )")
                .append(" ) ");
        db.execSQL(sb.toString());
    }

    /**
     * Writes only uuid and user_info. A uuid that already has a row breaks the UNIQUE constraint.
     * Returns false when insert reports -1.
     */
    public static boolean insert(Account account) {
        ContentValues values = new ContentValues();
        values.put("uuid", account.getUuid());
        UserInfo info = account.getUserInfo();
        values.put("user_info", info != null ? info.toJson().toString() : null);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper.insert("Account", values) != -1;
    }

    /**
     * Rewrites uuid and user_info of the row whose uuid equals the account's and leaves the
     * numeric columns untouched. Any result other than -1 counts as success, so a result of 0
     * changed rows still returns true, unlike setLastSyncNote, which needs at least one changed
     * row.
     */
    public static boolean update(Account account) {
        ContentValues values = new ContentValues();
        values.put("uuid", account.getUuid());
        UserInfo info = account.getUserInfo();
        values.put("user_info", info == null ? null : info.toJson().toString());

        StringBuffer sb = new StringBuffer();
        sb.append("uuid").append(" = ? ");
        String[] whereArgs = {account.getUuid()};
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper.update("Account", values, sb.toString(), whereArgs) != -1;
    }

    /**
     * Reads only the columns listed in columns and builds the Account from the first matching row;
     * the UNIQUE uuid means there is at most one. Any exception while reading is printed and
     * yields null, and the cursor is closed either way.
     */
    public static Account findByUuid(String uuid) {
        Account account = null;
        StringBuffer sb = new StringBuffer();
        sb.append("uuid").append(" = ? ");
        String[] whereArgs = {uuid};
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.query("Account",
                columns, sb.toString(), whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    account = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return account;
    }

    /**
     * A null user_info gives an Account with null info. Text that is not valid JSON is printed and
     * also leaves info null instead of failing the read.
     */
    private static Account fromCursor(Cursor cursor) {
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        String infoStr = cursor.getString(cursor.getColumnIndex("user_info"));
        UserInfo info = null;
        try {
            if (infoStr != null) {
                JSONObject out = new JSONObject(infoStr);
                info = new UserInfo(out);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Account(uuid, info);
    }

    /**
     * Queries only last_sync_note through syncNoteColumns. An empty uuid returns 0 without
     * touching the database, and so do a missing row and a read error, so a 0 cannot tell an
     * unsynced account from an unknown one.
     */
    public static long getLastSyncNote(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return 0;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("uuid").append(" = ? ");
        String[] whereArgs = {uuid};
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.query("Account",
                syncNoteColumns, sb.toString(), whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    return cursor.getLong(cursor.getColumnIndex("last_sync_note"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return 0;
    }
    /**
     * Projection used by getLastSyncNote. Being static, it is set when the class loads, before any
     * call can use it, even though it is declared after that method.
     */
    static String[] syncNoteColumns = new String[]{
            "last_sync_note",
    };
    /**
     * True only when update reports at least one changed row. No row is created for an unknown
     * uuid.
     */
    public static boolean setLastSyncNote(String uuid, long lastNote) {
        StringBuffer sb = new StringBuffer();
        sb.append("uuid").append(" = ? ");
        String[] whereArgs = {uuid};
        ContentValues values = new ContentValues();
        values.put("last_sync_note", lastNote);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper.update("Account", values,
                sb.toString(), whereArgs) > 0;
    }

    /**
     * 查询闪银 *
     */
    public static long getSanilCoin(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return 0;
        }
        StringBuilder sb = new StringBuilder("uuid");
        sb.append(" = ? ");
        String[] whereArgs = {uuid};
        String[] columns = {"sanil_coin"};
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.query("Account", columns, sb.toString(), whereArgs, null);
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    // Index 0 is sanil_coin because the projection has that single column. This
                    // method has no catch, so a read error reaches the caller after the cursor is
                    // closed.
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 更新闪银 *
     */
    public static long setSanilCoin(String uuid, float coin) {
        // An empty uuid or a negative coin skips the write and returns 0. Otherwise update's
        // result is returned unchanged.
        if (TextUtils.isEmpty(uuid) || coin < 0) {
            return 0;
        }
        StringBuilder sb = new StringBuilder("uuid");
        sb.append(" = ? ");
        String[] whereArgs = {uuid};
        ContentValues values = new ContentValues();
        values.put("sanil_coin", coin);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper.update("Account", values, sb.toString(), whereArgs);
    }

    /**
     * 查询总共阅读时间 *
     */
    public static long getTotalReadTime(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return 0;
        }
        StringBuilder sb = new StringBuilder("uuid");
        sb.append(" = ? ");
        String[] whereArgs = {uuid};
        String[] columns = {"total_read_time"};
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.query("Account", columns, sb.toString(), whereArgs, null);
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    // Same shape as getSanilCoin: index 0 is total_read_time, a missing row gives
                    // 0, and exceptions reach the caller.
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 更新阅读时间 *
     */
    public static long setTotalReadTime(String uuid, long time) {
        // An empty uuid or a negative time skips the write and returns 0. Otherwise update's
        // result is returned unchanged.
        if (TextUtils.isEmpty(uuid) || time < 0) {
            return 0;
        }
        StringBuilder sb = new StringBuilder("uuid");
        sb.append(" = ? ");
        String[] whereArgs = {uuid};
        ContentValues values = new ContentValues();
        values.put("total_read_time", time);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper.update("Account", values, sb.toString(), whereArgs);
    }
}
