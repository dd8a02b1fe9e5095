/*
 * Caches book-review lists for each account in a SQLite table named BookReview. Each row holds
 * searchable columns (account, review id, owner scope, times and counts) next to jcontent, which
 * is the whole wrapper as JSON passed through encodeJContent. Reads rebuild wrappers only from
 * jcontent through decodeJContent, so the two helpers must stay symmetric. Scopes are stored in
 * the owner column through scopeToOwner, and getBookReviews filters on the same mapping.
 * addBookReviews bulk-inserts and leaves existing rows unchanged, while addBookReview updates a
 * matching row first and inserts only when that update does not succeed.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.common.Logger;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.util.CryptoUtils2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookReviewDBTable {
    /**
     * Index order drives toContentValues, the bulk insert and jcontentColumnIndex. The _id key
     * column is not listed, so queries that use this array as the projection never return it.
     */
    private static String columnNames[] = {
            "account_name", "br_id", "user_id", "title", "cover", "summary", "privacy", "book_count",
            "sub_count", "view_count", "create_time", "update_time", "is_subscribed", "owner", "action", "jcontent"
    };

    /**
     * Values stored in the owner column: OWNER is 1, OTHER is -1 and every other scope is 0.
     */
    private static final int SCOPE_ALL_INT = 0;
    private static final int SCOPE_OWNER_INT = 1;
    private static final int SCOPE_OTHER_INT = -1;
    /**
     * Index of jcontent in columnNames, used to find the encoded JSON blob.
     */
    private static final int jcontentColumnIndex = 15;

    /**
     * The key is the autoincrement _id, and UNIQUE(br_id, account_name) allows one row per review
     * per account. With no ON CONFLICT clause, a plain insert of a duplicate pair fails;
     * addBookReviews avoids that with INSERT OR IGNORE.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer(50);
        sb.append(" CREATE TABLE ").append("BookReview").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(columnNames[0]).append(" TEXT NOT NULL,")
                .append(columnNames[1]).append(" INTEGER NOT NULL,")
                .append(columnNames[2]).append(" INTEGER,")
                .append(columnNames[3]).append(" TEXT,")
                .append(columnNames[4]).append(" TEXT,")
                .append(columnNames[5]).append(" TEXT,")
                .append(columnNames[6]).append(" INTEGER,")
                .append(columnNames[7]).append(" INTEGER,")
                .append(columnNames[8]).append(" INTEGER,")
                .append(columnNames[9]).append(" INTEGER,")
                .append(columnNames[10]).append(" INTEGER,")
                .append(columnNames[11]).append(" INTEGER,")
                .append(columnNames[12]).append(" INTEGER,")
                .append(columnNames[13]).append(" INTEGER,")
                .append(columnNames[14]).append(" TEXT,")
                .append(columnNames[15]).append(" BLOB,")
                .append(" UNIQUE (").append(columnNames[1]).append(",").append(columnNames[0]).append(" )")
                .append(" ) ");

        db.execSQL(sb.toString());
    }

    public static List<BookReviewWrapper> getBookReviews(String userName, VisibilityScope s) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append(columnNames[0]).append(" = ? ");
        String[] args = {userName};
        // With ALL no owner filter is added, so reviews stored under any scope come back; any
        // other scope keeps only rows whose owner equals scopeToOwner(s).
        if (s != VisibilityScope.ALL) {
            sb.append("and ").append(columnNames[13]).append(" = ? ");
            args = new String[] {userName, String.valueOf(scopeToOwner(s))};
        }

        // Newest create_time first. Every listed column is fetched, but only jcontent is read
        // back.
        Cursor cursor = DatabaseHelper.getInstance().query("BookReview", BookReviewDBTable.columnNames, sb.toString(), args, columnNames[10] + " DESC");

        try {
            if (cursor != null && cursor.getCount() > 0) {
                List<BookReviewWrapper> list = new ArrayList<BookReviewWrapper>();
                while (cursor.moveToNext()) {
                    // cursorToBookReview returns null when decoding or parsing fails, and that
                    // null is added as it is, so the list can hold null entries. A query with no
                    // rows returns null, not an empty list.
                    list.add(cursorToBookReview(cursor));
                }

                return list;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static boolean addBookReviews(List<BookReviewWrapper> list, String userName, VisibilityScope s) {
        //insert or ignore
        StringBuilder sb = new StringBuilder();
        // INSERT OR IGNORE keeps any existing row for the same br_id and account, so this never
        // refreshes cached rows. The sixteen placeholders bind br_id first and account_name last,
        // following the column list built here and not the columnNames order.
        sb.append(" INSERT OR IGNORE INTO ").append("BookReview");
        sb.append(" (");
        sb.append(columnNames[1]).append(",");
        sb.append(columnNames[2]).append(",");
        sb.append(columnNames[3]).append(",");
        sb.append(columnNames[4]).append(",");
        sb.append(columnNames[5]).append(",");
        sb.append(columnNames[6]).append(",");
        sb.append(columnNames[7]).append(",");
        sb.append(columnNames[8]).append(",");
        sb.append(columnNames[9]).append(",");
        sb.append(columnNames[10]).append(",");
        sb.append(columnNames[11]).append(",");
        sb.append(columnNames[12]).append(",");
        sb.append(columnNames[13]).append(",");
        sb.append(columnNames[14]).append(",");
        sb.append(columnNames[15]).append(",");
        sb.append(columnNames[0]);
        sb.append(")");
        sb.append(" VALUES(");
        sb.append("?,").append("?,").append("?,").append("?,").append("?,");
        sb.append("?,").append("?,").append("?,").append("?,").append("?,");
        sb.append("?,").append("?,").append("?,").append("?,").append("?,");
        sb.append("?");
        sb.append(");");

        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        SQLiteStatement stmt = database.compileStatement(sb.toString());
        try {
            database.beginTransaction();

            // A null list gives size 0, so an empty transaction commits and the method returns
            // true. Walking backwards means that when two entries share a review id, the later one
            // in the list is inserted and the earlier one is ignored.
            int size = list != null ? list.size() : 0;
            for (int i = size - 1; i >= 0; --i) {
                BookReviewWrapper b = list.get(i);
                BookReview brw = b.getReview();
                // Wrappers without a review are skipped; a null element throws inside the try and
                // fails the whole batch.
                if (brw == null) {
                    continue;
                }
                stmt.bindLong(1, brw.getBookReviewId());
                stmt.bindLong(2, brw.getUserId());
                bindStringOrNull(stmt, 3, brw.getTitle());
                bindStringOrNull(stmt, 4, brw.getImageUrl());
                bindStringOrNull(stmt, 5, brw.getSummary());

                stmt.bindLong(6, brw.isPrivacy() ? 1 : 0);//privacy
                stmt.bindLong(7, brw.getBookCount());//book_count;
                stmt.bindLong(8, brw.getSubscribeCount());//sub_count;
                stmt.bindLong(9, brw.getViewCount());//view_count;
                stmt.bindLong(10, brw.getCreateTime());//create_time;
                stmt.bindLong(11, brw.getUpdateTime());//update_time;

                stmt.bindLong(12, b.isCurrentUserSubscribed() ? 1 : 0);//is_subscribed;
                stmt.bindLong(13, scopeToOwner(s));//owner;
                stmt.bindLong(14, 0);//action;
                // The wrapper's full JSON, encoded, is the blob that getBookReviews later decodes.
                byte[] bytes = encodeJContent(b.toJson().toString());
                stmt.bindBlob(15, bytes);
                bindStringOrNull(stmt, 16, userName);//account_name;
                stmt.execute();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("BookReviewDBTable", "addBookReviewList exception");
            // An exception returns false, and finally rolls back the rows executed before
            // it.
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            database.endTransaction();
        }

        return true;
    }

    /**
     * Updates when a row for this account and review id exists; otherwise inserts the values from
     * toContentValues plus account_name. The inserted row gets no action value, where
     * addBookReviews writes 0. An insert exception is logged and yields false.
     */
    public static boolean addBookReview(BookReviewWrapper bw, String userName, VisibilityScope s) {
        if (bw == null) return false;
        boolean result = false;
        if (updateBookReview(bw, userName, s)) {
            result = true;
        } else {
            ContentValues values = toContentValues(bw, s);
            if (values != null) {
                try {
                    values.put(columnNames[0], userName);
                    long id = DatabaseHelper.getInstance().insert("BookReview", values);
                    result = id == -1 ? false : true;
                } catch (Exception e) {
                    Logger.log("BookReviewDBTable", "addBookReview exception");
                }
            }
        }

        return result;
    }

    /**
     * Counts matching rows, closes the cursor, then reuses the same selection and args for the
     * update. Returns false when the review is missing, no row matches, or an exception occurs;
     * account_name is never changed.
     */
    public static boolean updateBookReview(BookReviewWrapper bw, String userName, VisibilityScope s) {
        if (bw == null || bw.getReview() == null) {
            return false;
        }
        boolean result = false;
        StringBuffer sb = new StringBuffer(20);
        sb.append(columnNames[0]).append(" = ? and ");
        sb.append(columnNames[1]).append(" = ? ");
        String[] args = {userName, String.valueOf(bw.getReview().getBookReviewId())};
        try {
            Cursor cursor = DatabaseHelper.getInstance().query("BookReview", BookReviewDBTable.columnNames, sb.toString(), args, null);
            boolean exists = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
            if (exists) {
                ContentValues values = toContentValues(bw, s);
                // Any result other than -1 counts as success.
                long changeCount = DatabaseHelper.getInstance().update("BookReview", values, sb.toString(), args);
                result = changeCount == -1 ? false : true;
            }
        } catch (Exception e) {
            Logger.log("BookReviewDBTable", "updateBookReview exception");
        }

        return result;
    }
    /**
     * 获取书单
     */
    private static BookReviewWrapper cursorToBookReview(Cursor cursor) {
        // Looks up jcontent by name, not by position. Any failure from missing data, decoding or
        // JSON parsing is swallowed and yields null.
        BookReviewWrapper wrapper = null;
        try {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(columnNames[jcontentColumnIndex]));
            String content = decodeJContent(bytes);
            JSONObject json = new JSONObject(content);
            wrapper = new BookReviewWrapper(json);
        } catch (Exception e) {}

        return wrapper;
    }

    /**
     * Fills every column except account_name and action. The review fields are skipped when
     * getReview() is null, but owner, is_subscribed and jcontent are always set; addBookReview
     * adds account_name itself before inserting.
     */
    private static ContentValues toContentValues(BookReviewWrapper bookReviewWrapper, VisibilityScope scope) {
        if (bookReviewWrapper == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        BookReview bookReview = bookReviewWrapper.getReview();
        if (bookReview != null) {
            values.put(columnNames[1], bookReview.getBookReviewId());
            values.put(columnNames[3], bookReview.getTitle());
            values.put(columnNames[4], bookReview.getImageUrl());
            values.put(columnNames[5], bookReview.getSummary());
            values.put(columnNames[6], bookReview.isPrivacy() ? 1 : 0);
            values.put(columnNames[2], bookReview.getUserId());
            values.put(columnNames[7], bookReview.getBookCount());
            values.put(columnNames[8], bookReview.getSubscribeCount());
            values.put(columnNames[9], bookReview.getViewCount());
            values.put(columnNames[10], bookReview.getCreateTime());
            values.put(columnNames[11], bookReview.getUpdateTime());
        }
        values.put(columnNames[13], scopeToOwner(scope));
        values.put(columnNames[12], bookReviewWrapper.isCurrentUserSubscribed() ? 1 : 0);
        byte[] bytes = encodeJContent(bookReviewWrapper.toJson().toString());
        values.put(columnNames[jcontentColumnIndex], bytes);
        return values;
    }

    /**
     * Both helpers call CryptoUtils2 with the same charset and fixed key string. Changing either
     * side makes stored blobs undecodable, and cursorToBookReview then returns null for them.
     */
    private static byte[] encodeJContent(String content) {
        return CryptoUtils2.desEncrypt(content, "utf-8", "bkrevsrc");
    }
    private static String decodeJContent(byte[] bytes) {
        return CryptoUtils2.desDecrypt(bytes, "utf-8", "bkrevsrc");
    }

    /**
     * ALL and any scope not listed map to 0. A null scope throws NullPointerException from the
     * switch, as any Java switch on a null enum does.
     */
    private static int scopeToOwner(VisibilityScope s) {
        int owner;
        switch (s) {
            case OWNER:
                owner = SCOPE_OWNER_INT;
                break;
            case OTHER:
                owner = SCOPE_OTHER_INT;
                break;
            default:
                owner = SCOPE_ALL_INT;
                break;
        }

        return owner;
    }

    /**
     * bindString rejects null, so null strings are stored as SQL NULL.
     */
    private static void bindStringOrNull(SQLiteStatement stmt, int position, String value) {
        if (value == null) {
            stmt.bindNull(position);
        } else {
            stmt.bindString(position, value);
        }
    }
}
