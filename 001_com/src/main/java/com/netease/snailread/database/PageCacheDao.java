/*
 * Caches recommendation page content in a PageCache table, one row per record, scoped by page
 * type, index key (the record's label) and an optional account. Each lookup, update and delete
 * adds the c_account condition only when the account string is non-empty, so an empty or null
 * account matches rows of all accounts. Single records go through insertIfAbsent, which first
 * tries updateBody and inserts only when no row matched; batches go through insertAll and
 * updateAll, each inside one transaction. c_order decides the order in which queryByPageType hands
 * rows back.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.netease.snailread.recommend.RecommendKeyed;
import com.netease.snailread.recommend.RecommendRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageCacheDao {


    /**
     * Projection shared by every query; fromCursor reads four of these names, so they must stay
     * listed.
     */
    static String[] columns = {"c_page_type", "c_cache_type", "c_body", "c_index_key",
            "c_order", "c_create_time", "c_account"};

    /**
     * Apart from the autoincrement _ID the table has no unique constraint, so the schema does not
     * stop two rows from sharing page type, index key and account; insertIfAbsent avoids that by
     * updating first.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer(50);
        sb.append(" CREATE TABLE ").append("PageCache").append(" ( ")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("c_page_type").append(" INTEGER,")
                .append("c_cache_type").append(" TEXT,")
                .append("c_body").append(" TEXT,")
                .append("c_index_key").append(" TEXT,")
                .append("c_order").append(" INTEGER,")
                .append("c_create_time").append(" INTEGER,")
                .append("c_account").append(" TEXT")
                .append(" ) ");

        db.execSQL(sb.toString());
    }

    /**
     * Returns true whether the body was updated in place or a new row was inserted. A new row gets
     * c_order and c_create_time set to the same current time, so a later single insert sorts ahead
     * of earlier ones in queryByPageType.
     */
    public static boolean insertIfAbsent(RecommendKeyed articleFlow, int pageType, String account) {
        boolean ret;
        if (updateBody(articleFlow, pageType, account)) {
            ret = true;
        } else {
            ContentValues cv = new ContentValues();
            long current = System.currentTimeMillis();
            cv.put("c_page_type", pageType);
            // The key goes to c_cache_type and the label to c_index_key; lookups and deletes match
            // on c_index_key, that is, on the label.
            cv.put("c_cache_type", articleFlow.getKey());
            cv.put("c_body", articleFlow.getContent());
            cv.put("c_index_key", articleFlow.getLabel());
            cv.put("c_order", current);
            cv.put("c_create_time", current);
            cv.put("c_account", account);
            long id = DatabaseHelper.getInstance().insert("PageCache", cv);
            ret = (-1 == id ? false : true);
        }
        return ret;
    }

    /**
     * Only c_body changes; c_order, c_create_time and c_cache_type keep their first values.
     * Returns false when no row matches, which is what makes insertIfAbsent insert.
     */
    public static boolean updateBody(RecommendKeyed articleFlow, int pageType, String account) {
        boolean ret;

        StringBuffer sb = new StringBuffer(20);
        // The clause lists index key before page type, so the argument array must hold the label
        // first and the page type second; the account condition and its argument are appended
        // together so they stay aligned.
        sb.append("c_index_key").append(" = ? and ");
        sb.append("c_page_type").append(" = ? ");
        String[] selectionArgs = new String[]{articleFlow.getLabel(),
                String.valueOf(pageType)};
        if (!TextUtils.isEmpty(account)) {
            sb.append("and ").append("c_account").append(" = ? ");
            selectionArgs = new String[]{articleFlow.getLabel(),
                    String.valueOf(pageType), account};
        }
        Cursor cursor = DatabaseHelper.getInstance().query("PageCache", columns, sb.toString(),
                selectionArgs, null);
        // The existence check runs first and its cursor is closed before the update, which reuses
        // the same clause and arguments, so every matching row gets the new body.
        if (null != cursor && cursor.getCount() > 0) {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("c_body", articleFlow.getContent());
            long count = DatabaseHelper.getInstance().update("PageCache", cv, sb.toString(),
                    selectionArgs);
            ret = (-1 == count ? false : true);
        } else {
            if (null != cursor) {
                cursor.close();
            }
            ret = false;
        }
        return ret;
    }

    /**
     * The argument order here is page type then key, matching this clause, which lists them the
     * other way round from updateBody.
     */
    public static boolean deleteByIndexKey(String key, int pageType, String account) {
        StringBuffer sb = new StringBuffer(20);
        sb.append("c_page_type").append(" = ? and ");
        sb.append("c_index_key").append(" = ? ");
        String[] selectionArgs = new String[]{String.valueOf(pageType), key};
        if (!TextUtils.isEmpty(account)) {
            sb.append("and ").append("c_account").append(" = ? ");
            selectionArgs = new String[]{String.valueOf(pageType), key, account};
        }
        long count = DatabaseHelper.getInstance().delete("PageCache", sb.toString(), selectionArgs);
        return -1 == count ? false : true;
    }

    /**
     * Fetches every row whose label is among keys, within the page type and optional account. A
     * null or empty key list returns an immutable empty list without touching the database.
     */
    public static List<RecommendRecord> queryByIndexKeys(List<String> keys, int pageType, String account) {
        List<RecommendRecord> ret;
        if (null == keys || keys.isEmpty()) {
            ret = Collections.emptyList();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("c_page_type").append(" = ? and ");
            sb.append("c_index_key").append(" in (");

            // Capacity covers the page type, every key and a possible account argument.
            List<String> argList = new ArrayList<String>(keys.size() + 2);
            argList.add(String.valueOf(pageType));
            for (String key : keys) {
                sb.append("?").append(",");
                argList.add(key);
            }
            // Drops the trailing comma left by the loop: keys [a, b] build "c_index_key in (?,?,"
            // and then "in (?,?)", with arguments [pageType, a, b].
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");

            if (!TextUtils.isEmpty(account)) {
                sb.append(" and ").append("c_account").append(" = ? ");
                argList.add(account);
            }
            String[] selectionArgs = argList.toArray(new String[argList.size()]);
            // No ORDER BY is given, so rows come in the order SQLite produces them, not by
            // c_order.
            Cursor cursor = DatabaseHelper.getInstance().query("PageCache", columns, sb.toString(),
                    selectionArgs, null);
            try {
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int count = cursor.getCount();
                        ret = new ArrayList<RecommendRecord>(count);
                        do {
                            RecommendRecord item = fromCursor(cursor);
                            ret.add(item);
                        } while (cursor.moveToNext());
                    } else {
                        ret = Collections.emptyList();
                    }
                } else {
                    ret = Collections.emptyList();
                }
            } catch (Exception e) {
                // Any exception during the read is logged and an empty list is returned in place
                // of the rows read so far.
                e.printStackTrace();
                ret = Collections.emptyList();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return ret;
    }

    /**
     * Inserts the whole list in one transaction through a precompiled statement; any failure rolls
     * every row back and returns false. A null or empty list runs no insert and still returns
     * true. OR IGNORE makes a row that hits a constraint conflict get skipped instead of aborting
     * the batch.
     */
    public static <T extends RecommendKeyed> boolean insertAll(List<T> records, int pageType, String account) {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT OR IGNORE INTO ")
                .append("PageCache")
                .append(" (")
                .append("c_page_type")
                .append(",")
                .append("c_cache_type")
                .append(",")
                .append("c_body")
                .append(",")
                .append("c_index_key")
                .append(",")
                .append("c_order")
                .append(",")
                .append("c_create_time")
                .append(",")
                .append("c_account")
                .append(")")
                .append(" VALUES(")
                .append("?,?,?,?,?,")
                .append("?,?")
                .append(");");

        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        // Compiled once and reused for every row; each iteration rebinds all seven parameters, so
        // no value carries over from the previous row.
        SQLiteStatement statement = database.compileStatement(sql.toString());

        try {
            database.beginTransaction();
            long current = System.currentTimeMillis();
            int len = (null != records ? records.size() : 0);
            int i = len - 1;
            int j = 0;
            // walk the list backwards so the first record gets the largest c_order
            for (; i >= 0; i--) {
                RecommendKeyed record = records.get(i);
                statement.bindLong(1, (long) pageType);
                bindNullableString(statement, 2, record.getKey());
                bindNullableString(statement, 3, record.getContent());
                bindNullableString(statement, 4, record.getLabel());
                // j counts up while i counts down, so with three records and current = 1000,
                // records[2] gets 1000, records[1] 1001 and records[0] 1002; queryByPageType sorts
                // c_order DESC and so returns the original list order. All rows share one
                // c_create_time.
                statement.bindLong(5, j + current);
                statement.bindLong(6, current);
                bindNullableString(statement, 7, account);
                statement.execute();
                j++;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            // Runs even after the return in the catch; when setTransactionSuccessful has not run,
            // this rolls the batch back.
            database.endTransaction();
        }
        return true;

    }

    /**
     * Rewrites c_body for each record matched by page type, label and optional account, all in one
     * transaction. Returns false for a null or empty list, and true once every update has run,
     * whether or not any row matched.
     */
    public static <T extends RecommendKeyed> boolean updateAll(List<T> records, int pageType, String account) {
        boolean result;
        if (records == null || records.isEmpty()) {
            result = false;
        } else {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            try {
                database.beginTransaction();

                StringBuilder sb = new StringBuilder();
                // The page type is written into the clause as a quoted literal, so only the
                // account and index key are bound; the account condition comes before the index
                // key, and the argument arrays below follow that order.
                sb.append("c_page_type").append(" = '").append(pageType)
                        .append("'");
                if (!TextUtils.isEmpty(account)) {
                    sb.append(" and ").append("c_account")
                            .append(" = ? ");
                }
                sb.append(" and ").append("c_index_key").append(" = ? ");
                String whereClause = sb.toString();

                for (T record : records) {
                    ContentValues cv = new ContentValues();
                    cv.put("c_body", record.getContent());
                    String index = record.getLabel();
                    // A null label throws here, which reaches the catch, rolls back every update
                    // of the batch and returns false.
                    String[] whereArgs = TextUtils.isEmpty(account)
                            ? new String[]{index.toString()}
                            : new String[]{account, index.toString()};
                    database.update("PageCache", cv,
                            whereClause,
                            whereArgs);
                }
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                database.endTransaction();
            }
        }
        return result;
    }

    /**
     * Returns the rows of the page type, optionally for one account, sorted by c_order DESC.
     * Unlike queryByIndexKeys it returns null, not an empty list, when nothing matches, the cursor
     * is null or the read fails.
     */
    public static List<RecommendRecord> queryByPageType(int pageType, String account) {
        List<RecommendRecord> ret;
        StringBuffer sb = new StringBuffer(20);
        sb.append("c_page_type").append(" = ? ");
        String[] selectionArgs = new String[]{String.valueOf(pageType)};
        if (!TextUtils.isEmpty(account)) {
            sb.append("and ").append("c_account").append(" = ? ");
            selectionArgs = new String[]{String.valueOf(pageType), account};
        }
        Cursor cursor = DatabaseHelper.getInstance().query("PageCache", columns, sb.toString(),
                selectionArgs, "c_order DESC");
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = new ArrayList<RecommendRecord>();
                    while (cursor.moveToNext()) {
                        RecommendRecord item = fromCursor(cursor);
                        ret.add(item);
                    }
                } else {
                    ret = null;
                }
            } else {
                ret = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Removes every cached row of the page type; with an empty account this covers all accounts.
     */
    public static void deleteByPageType(int pageType, String account) {
        StringBuffer sb = new StringBuffer(20);
        sb.append("c_page_type").append(" = ? ");
        String[] selectionArgs = new String[]{String.valueOf(pageType)};
        if (!TextUtils.isEmpty(account)) {
            sb.append("and ").append("c_account").append(" = ? ");
            selectionArgs = new String[]{String.valueOf(pageType), account};
        }
        DatabaseHelper.getInstance().delete("PageCache", sb.toString(), selectionArgs);
    }

    /**
     * SQLiteStatement.bindString rejects null with an IllegalArgumentException, so null values are
     * bound as SQL NULL instead.
     */
    private static void bindNullableString(SQLiteStatement statement, int index, String value) {
        if (null == value) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }

    }

    /**
     * The record's label is filled from c_cache_type, which insertIfAbsent and insertAll fill from
     * getKey; c_index_key, c_order and c_account are not read back.
     */
    private static RecommendRecord fromCursor(Cursor cursor) {
        RecommendRecord record = new RecommendRecord();
        record.json = cursor.getString(cursor.getColumnIndex("c_body"));
        record.type = cursor.getInt(cursor.getColumnIndex("c_page_type"));
        record.label = cursor.getString(cursor.getColumnIndex("c_cache_type"));
        record.timestamp = cursor.getLong(cursor.getColumnIndex("c_create_time"));
        return record;
    }
}
