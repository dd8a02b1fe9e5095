/*
 * Keeps, per account, the books that belong to each list in the BookListItem table, one row per
 * (bl_id, book_id) pair. createTable defines the schema. addListItems writes a batch in one
 * transaction through a single compiled statement. getListItemsByListId reads rows back into
 * BLIEntity objects through readListItem, and clearListItems deletes them. Every read and delete
 * filters on account_name, and the account stored on insert is the caller's accountName argument
 * rather than anything carried by the entity.
 */
package com.netease.snailread.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.common.Logger;
import com.netease.snailread.entity.BLIEntity;

import java.util.ArrayList;
import java.util.List;

public class BookListItemTable {
    /**
     * Projection for getListItemsByListId; readListItem maps every column here except
     * account_name, which is only used for filtering.
     */
    private static String[] BookListItemColumns = new String[]{
            "bl_id",
            "book_id",
            "create_time",
            "update_time",
            "account_name"
    };

    /**
     * Only _id is a key here: bl_id and book_id are required but not unique.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookListItem").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("bl_id").append(" INTEGER NOT NULL,")
                .append("book_id").append(" INTEGER NOT NULL,")
                .append("create_time").append(" INTEGER,")
                .append("update_time").append(" INTEGER,")
                .append("account_name").append(" TEXT")
                .append(" ) ");

        db.execSQL(sql.toString());
    }

    public static boolean addListItems(List<BLIEntity> listItems, String accountName) {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT OR IGNORE INTO ").append("BookListItem").append(" (")
                .append("bl_id").append(",")
                .append("book_id").append(",")
                .append("create_time").append(",")
                .append("update_time").append(",")
                .append("account_name").append(")")
                .append(" VALUES(")
                .append("?,?,?,?,?")
                .append(");");

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Compiled once and reused for every item; each loop pass rebinds all five positions, so
        // no value leaks from the previous row.
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            db.beginTransaction();

            // A null list gives a count of 0, so an empty transaction is committed and the method
            // returns true; null entries are skipped.
            for (int i = 0, count = listItems != null ? listItems.size() : 0; i < count; i++) {
                BLIEntity listItem = listItems.get(i);
                if (listItem == null) {
                    continue;
                }

                statement.bindLong(1, listItem.getBookListId());
                statement.bindLong(2, listItem.getBookId());
                statement.bindLong(3, listItem.getCreateTime());
                statement.bindLong(4, listItem.getUpdateTime());

                // The same accountName goes into every row of the batch; a null account is stored
                // as SQL NULL.
                bindNullableString(statement, 5, accountName);
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("BookListItemDBTable", "addList exception");
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
        return true;
    }

    public static List<BLIEntity> getListItemsByListId(long listId, String accountName) {
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? and ")
                .append("bl_id").append(" = ? ");

        String[] selectionArg = new String[]{accountName, String.valueOf(listId)};
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookListItem", BookListItemColumns, where.toString(), selectionArg, null);
            // Both "no matching rows" and a failed query yield null rather than an empty list, so
            // callers must check for null.
            if (cursor != null && cursor.getCount() > 0) {
                List<BLIEntity> items = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BLIEntity item = readListItem(cursor);
                    items.add(item);
                }

                return items;
            }
        } catch (Exception e) {
            Logger.error("BookListItemDBTable", "getBookListItemByListId exception");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static boolean clearListItems(long bookListId, String accountName) {
        // A null or empty account returns false without touching the table.
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name").append(" = ? and ")
                .append("bl_id").append(" = ? ");

        String[] selectionArg = new String[]{accountName, String.valueOf(bookListId)};

        try {
            DatabaseHelper.getInstance().delete("BookListItem", selection.toString(), selectionArg);
            // True means the delete ran, not that any row matched, since the affected count is
            // ignored.
            return true;
        } catch (Exception e) {
            Logger.error("BookListItemDBTable", "clearBookList exception");
            return false;
        }
    }

    /**
     * Columns are looked up by name, so the order of BookListItemColumns does not matter here.
     */
    private static BLIEntity readListItem(Cursor cursor) {
        BLIEntity item = new BLIEntity();
        item.setBookListId(cursor.getLong(cursor.getColumnIndex("bl_id")));
        item.setBookId(cursor.getLong(cursor.getColumnIndex("book_id")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        return item;
    }

    private static void bindNullableString(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
