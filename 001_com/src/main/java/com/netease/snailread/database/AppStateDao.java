/*
 * Keeps small pieces of app state in the SQLite table AppState, one row per pair of a numeric type
 * and an account name, each row holding three long and three text slots. Writers pass all eight
 * values through insertValues, either directly or from an AppStateRecord via insert, and each
 * write replaces any earlier row for the same pair. findByType reads that row back into a new
 * AppStateRecord. A null account name is stored and looked up as an empty one, so state without an
 * account shares a single row per type.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class AppStateDao {
    /**
     *
     *AppState(
     *      type            [int]       状态值类型
     *      state_int_1     [long]       int参数1
     *      state_int_2     [long]       int参数2
     *      state_int_3     [long]       int参数3
     *
     *      state_text_1    [string]     String参数1
     *      state_text_2    [string]     String参数2
     *      state_text_3    [string]     String参数3
     *      account_name    [string]     账号
     *      )
     *
     */
    public static class AppStateRecord {
        /**
         * type and accountName together identify the row; the six slots carry the values stored
         * for that type.
         */
        public int type;
        public String accountName;
        public long stateInt1;
        public long stateInt2;
        public long stateInt3;
        public String stateText1;
        public String stateText2;
        public String stateText3;
    }

    /**
     * Projection for findByType. fromCursor looks up each column by name, so the order here does
     * not matter.
     */
    private static String[] columns = new String[]{
            "type",
            "state_int_1",
            "state_int_2",
            "state_int_3",
            "state_text_1",
            "state_text_2",
            "state_text_3",
            "account_name"
    };

    public static void createTable(SQLiteDatabase db){
        StringBuffer sb = new StringBuffer(50);
        // UNIQUE (type, account_name) ON CONFLICT REPLACE makes a second write for the same pair
        // replace the old row instead of failing. SQLite treats NULLs as distinct in UNIQUE, so
        // a null account_name is written as an empty one.
        sb.append(" CREATE TABLE ").append("AppState").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("type").append(" INTEGER,")
                .append("state_int_1").append(" INTEGER,")
                .append("state_int_2").append(" INTEGER,")
                .append("state_int_3").append(" INTEGER,")
                .append("state_text_1").append(" TEXT,")
                .append("state_text_2").append(" TEXT,")
                .append("state_text_3").append(" TEXT,")
                .append("account_name").append(" TEXT,")
                .append(" UNIQUE (").append("type")
                .append(", ").append("account_name")
                .append(") ON CONFLICT REPLACE) ");
        db.execSQL(sb.toString());
    }

    /**
     * All eight columns are written each time. A caller that wants to change one slot must pass
     * the others again, or they are overwritten with whatever was passed.
     */
    public static boolean insertValues(int stateType,long stateInt1,long stateInt2,long stateInt3,String stateText1,String stateText2,String stateText3,String accountName){
        ContentValues values = new ContentValues();
        values.put("type", stateType);
        values.put("state_int_1", stateInt1);
        values.put("state_int_2", stateInt2);
        values.put("state_int_3", stateInt3);
        values.put("state_text_1", stateText1);
        values.put("state_text_2", stateText2);
        values.put("state_text_3", stateText3);
        values.put("account_name", accountName == null ? "" : accountName);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper.replace("AppState", values) != -1;
    }

    /**
     * Writes every field of the record, including nulls (a null accountName as an empty one).
     */
    public static boolean insert(AppStateRecord record) {
        return insertValues(record.type, record.stateInt1,
                record.stateInt2, record.stateInt3, record.stateText1,
                record.stateText2, record.stateText3, record.accountName);
    }

    /**
     * An empty or null accountName matches the row written without an account. Returns null when
     * nothing matches or reading throws.
     */
    public static AppStateRecord findByType(int type, String accountName) {
        AppStateRecord res = null;
        StringBuffer sb = new StringBuffer();
        sb.append("type").append(" = ? ");
        String[] whereArgs = {String.valueOf(type)};
        // For type 3 and account "a" the clause is "type = ? and account_name = ?" with args {"3",
        // "a"}. For a null or empty account it becomes "type = ? and account_name = ''" with args
        // {"3"}, which matches rows that insertValues wrote with an empty name.
        if (!TextUtils.isEmpty(accountName)) {
            sb.append(" and ").append("account_name").append(" = ?");
            whereArgs = new String[] {String.valueOf(type), accountName};
        } else {
            sb.append(" and ").append("account_name").append(" = ''");
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.query("AppState",
                columns, sb.toString(), whereArgs, null);
        if (cursor != null) {
            try {
                // The unique (type, account_name) pair allows at most one match, so only the first
                // row is read. A read error is printed and leaves the result null.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    res = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return res;
    }

    private static AppStateRecord fromCursor(Cursor cursor) {
        AppStateRecord record = new AppStateRecord();
        record.type = cursor.getInt(cursor.getColumnIndex("type"));
        // Rows written without an account come back with accountName "" and not null.
        record.accountName = cursor.getString(cursor.getColumnIndex("account_name"));
        record.stateInt1 = cursor.getLong(cursor.getColumnIndex("state_int_1"));
        record.stateInt2 = cursor.getLong(cursor.getColumnIndex("state_int_2"));
        record.stateInt3 = cursor.getLong(cursor.getColumnIndex("state_int_3"));
        record.stateText1 = cursor.getString(cursor.getColumnIndex("state_text_1"));
        record.stateText2 = cursor.getString(cursor.getColumnIndex("state_text_2"));
        record.stateText3 = cursor.getString(cursor.getColumnIndex("state_text_3"));
        return record;
    }
}
