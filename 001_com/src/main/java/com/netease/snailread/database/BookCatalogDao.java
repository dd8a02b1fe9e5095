/*
 * Stores and reads a book's chapter list in the SQLite table BookCatalog, where rows are picked by
 * account name, book id and chapter id. Reads go through DatabaseHelper.getInstance().query with
 * one of two column lists. readChapter then maps each cursor row back to a BookCatalog by
 * position, so each list's order must match its readChapter branch. Writes either change a few
 * columns of matching rows, rewrite a whole row from toContentValues, or insert a chapter list
 * inside one transaction in replaceChapters. Reads that build objects return null, not an empty
 * result, when a required argument is empty or no row matches, and each cursor is closed in a
 * finally block.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.snailread.book.model.BookCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookCatalogDao {
    /**
     * The order here fixes the cursor positions readChapter uses when needBookId is false: 0 is
     * id, 2 is book_id, and so on through 15 for ch_vip. Adding or moving a name means changing
     * those indexes too.
     */
    static String[] allColumns;
    static String[] briefColumns;

    static {
        allColumns = new String[]{
                "id",
                "account_name",
                "book_id",
                "chapter_id",
                "parent_id",
                "uuid",
                "title",
                "ch_index",
                "ch_level",
                "cipher",
                "nonce",
                "contentkey",
                "word_count",
                "downloaded",
                "need_update",
                "ch_vip"
        };
        // Shorter projection for listing and counting. Its order puts title before chapter_id,
        // unlike the table, and matches the needBookId branch of readChapter, which reads title at
        // 2 and chapter_id at 3. It does not fetch cipher, nonce, content key or the download
        // flags.
        briefColumns = new String[]{
                "id",
                "book_id",
                "title",
                "chapter_id",
                "parent_id",
                "ch_index",
                "ch_level",
                "ch_vip"
        };
    }

    /**
     * 创建BookCatalog表
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer(50);
        // The id column is the only unique key, so the schema does not stop two rows having the
        // same account, book and chapter. replaceChapters keeps one row per chapter only by
        // deleting first when add is true.
        sb.append(" CREATE TABLE ").append("BookCatalog").append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("chapter_id").append(" TEXT NOT NULL,")
                .append("parent_id").append(" TEXT,")
                .append("uuid").append(" TEXT,")
                .append("title").append(" TEXT,")
                .append("ch_index").append(" INTEGER,")
                .append("ch_level").append(" INTEGER,")
                .append("cipher").append(" TEXT,")
                .append("nonce").append(" TEXT,")
                .append("contentkey").append(" TEXT,")
                .append("word_count").append(" INTEGER,")
                .append("downloaded").append(" INTEGER,")
                .append("need_update").append(" INTEGER,")
                .append("ch_vip").append(" INTEGER,")
                .append("UNIQUE ( ").append("id").append(" ) ON CONFLICT REPLACE").append(" ) ");
        db.execSQL(sb.toString());
    }

    /**
     * Looks up one chapter by chapter id, book id and account, and returns null without querying
     * if any of them is empty. The row is read with the full column layout.
     */
    public static BookCatalog getChapter(String account, String bookId, String chapterId) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return null;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("chapter_id").append(" = ? and ")
                .append("book_id").append(" = ? and ")
                .append("account_name").append(" = ? ");
        String[] selectionArgs = new String[]{
                chapterId,
                bookId,
                account
        };

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookCatalog", allColumns, selection.toString(),
                    selectionArgs, null);
            // A positive count means moveToNext lands on the first row; if several rows share the
            // three ids, only that first one is returned.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    return readChapter(cursor, false);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null for a negative startIndex or a count of zero or less, before any query runs.
     */
    public static BookCatalog[] getChapterRange(String account, String bookId, int startIndex, int count) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(bookId) || startIndex < 0 || count <= 0) {
            return null;
        }
        StringBuffer selection = new StringBuffer(20);
        selection.append("book_id").append(" = ? and ")
                .append("account_name").append(" = ? and ");
        if (count == 1) {
            // A count of 1 uses an equality test; otherwise BETWEEN is inclusive at both ends, so
            // startIndex 10 and count 5 give "ch_index between 10 and 14". The numbers are
            // appended as text because both are ints. If startIndex + count - 1 passes
            // Integer.MAX_VALUE it wraps negative, the range holds nothing and the method returns
            // null.
            selection.append("ch_index").append(" = ").append(startIndex);
        } else {
            selection.append("ch_index").append(
                    " between " + startIndex + " and " + (startIndex + count - 1));
        }
        String[] selectionArgs = new String[]{
                bookId,
                account
        };

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookCatalog", allColumns, selection.toString(),
                    selectionArgs, "ch_index asc");

            if (cursor != null && cursor.getCount() > 0) {
                // The array is sized from the row count, so it holds fewer than count entries when
                // some indexes have no row, and a match of no rows returns null rather than an
                // empty array.
                BookCatalog[] items = new BookCatalog[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    items[i++] = readChapter(cursor, false);
                }

                return items;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns every chapter of the account, limited to one book only when bookId is non-empty.
     * With a null or empty bookId, rows of all the account's books come back together, and with no
     * ORDER BY they come in no set order.
     */
    public static BookCatalog[] getChapters(String account, String bookId) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name").append(" = ? ");
        String[] selectionArgs = new String[]{account};
        if (bookId != null && bookId.length() > 0) {
            selection.append(" and ").append("book_id").append(" = ? ");
            selectionArgs = new String[]{account, bookId};
        }

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookCatalog", allColumns, selection.toString(),
                    selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                BookCatalog[] items = new BookCatalog[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    items[i++] = readChapter(cursor, false);
                }
                return items;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static Map<String, BookCatalog> getChapterMap(String account, String bookId) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name").append(" = ? ");
        String[] selectionArgs = new String[]{account};
        if (bookId != null && bookId.length() > 0) {
            selection.append(" and ").append("book_id").append(" = ? ");
            selectionArgs = new String[]{account, bookId};
        }

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookCatalog", allColumns, selection.toString(),
                    selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Keys are chapter ids. When bookId is empty and two books share a chapter id, the
                // row read later replaces the earlier one, so the map can hold fewer entries than
                // the cursor had rows.
                Map<String, BookCatalog> itemMap = new HashMap<String, BookCatalog>();
                while (cursor.moveToNext()) {
                    BookCatalog catalog = readChapter(cursor, false);
                    if (catalog != null) {
                        itemMap.put(catalog.chapterId, catalog);
                    }
                }
                return itemMap;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean hasChapters(String account, String bookId) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name").append(" = ? ");
        String[] selectionArgs = new String[]{account};
        if (bookId != null && bookId.length() > 0) {
            selection.append(" and ").append("book_id").append(" = ? ");
            selectionArgs = new String[]{account, bookId};
        }

        Cursor cursor = null;
        try {
            // briefColumns is enough because only the row count is used. The same empty-bookId
            // widening as getChapters applies, so a null bookId asks whether the account has any
            // chapter at all.
            cursor = DatabaseHelper.getInstance().query("BookCatalog", briefColumns, selection.toString(),
                    selectionArgs, null);
            if (cursor != null) {
                return cursor.getCount() > 0;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    public static boolean updateChapter(String account, String bookId, BookCatalog catalog) {
        if (TextUtils.isEmpty(account) || catalog == null || TextUtils.isEmpty(bookId)) {
            return false;
        }

        // Every column of the row matching account, book and catalog.chapterId is rewritten,
        // including account_name and book_id; only id is left as it was.
        ContentValues values = toContentValues(account, bookId, catalog);
        StringBuilder whereCause = new StringBuilder();
        whereCause.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("chapter_id").append(" = ? ");

        String[] whereArgs = new String[]{
                account,
                bookId,
                catalog.chapterId
        };
        // The result is false only when the helper returns -1; any other value, including zero
        // rows matched, gives true.
        return (DatabaseHelper.getInstance().update("BookCatalog",
                values, whereCause.toString(), whereArgs) == -1 ? false : true);
    }

    public static boolean deleteChapters(String account, String bookId) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(bookId)) {
            return false;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("book_id").append(" = ? and ")
                .append("account_name").append(" = ? ");
        String[] selectionArgs = new String[]{bookId, account};

        // Deletes every chapter of one book for one account; the same -1 rule as updateChapter
        // decides the result.
        return !(DatabaseHelper.getInstance().delete("BookCatalog", selection.toString(),
                selectionArgs) == -1);
    }

    /**
     * 获取未下载或需更新内容的章节信息，按章节序号升序
     */
    public static BookCatalog[] getUndownloadedChapters(String account, String bookId) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(bookId)) {
            return null;
        }

        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append(" = ? ");
        selection.append(" and ").append("book_id").append(" = ? ");
        // The parentheses keep the OR inside the account and book filter; without them
        // "need_update = 1" alone would match flagged rows of every account and book. A chapter is
        // pending when it was never downloaded or when it is flagged for refresh.
        selection.append(" and ( ").append("downloaded").append(" = 0 ");
        selection.append(" or ").append("need_update").append(" = 1 ) ");
        String[] selectionArgs = new String[]{account, bookId};

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookCatalog", allColumns, selection.toString(),
                    selectionArgs, "ch_index ASC");
            if (cursor != null && cursor.getCount() > 0) {
                BookCatalog[] items = new BookCatalog[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    items[i++] = readChapter(cursor, false);
                }
                return items;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取账号下所有章节的简要信息，按书籍分组
     */
    public static LinkedHashMap<String, List<BookCatalog>> getChaptersByBook(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }

        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append(" = ? ");
        String[] selectionArgs = new String[]{account};
        StringBuilder orderBy = new StringBuilder();
        // Sorting by book_id first makes each book's chapters arrive together and in ch_index
        // order, so the LinkedHashMap keys follow book_id order and each list is already sorted.
        orderBy.append("book_id").append(", ")
                .append("ch_index").append(" ASC");


        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("BookCatalog", briefColumns, selection.toString(),
                    selectionArgs, orderBy.toString());
            if (cursor != null && cursor.getCount() > 0) {
                LinkedHashMap<String, List<BookCatalog>> items = new LinkedHashMap<String, List<BookCatalog>>();
                while (cursor.moveToNext()) {
                    // The brief layout is read, so only id, book id, title, chapter and parent
                    // ids, index, level and state are set; cipher, nonce, uuid, word count and the
                    // download flags are not set here.
                    BookCatalog item = readChapter(cursor, true);

                    List<BookCatalog> chapters = items.get(item.bookId);
                    if (chapters == null) {
                        chapters = new ArrayList<BookCatalog>();
                        items.put(item.bookId, chapters);
                    }
                    chapters.add(item);
                }
                return items;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes a chapter list for one book in one transaction. With add true, all existing rows for
     * the account and book are deleted first, so the list replaces them. A null or empty list
     * returns false and writes nothing; an empty bookId is not rejected here.
     */
    public static boolean replaceChapters(String account, String bookId, List<BookCatalog> items, boolean add) {
        if (TextUtils.isEmpty(account) || items == null || items.size() == 0) {
            return false;
        }

        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append(" DELETE FROM ").append("BookCatalog")
                .append(" WHERE ").append("account_name")
                .append(" = ? AND ")
                .append("book_id")
                .append(" = ? ");

        StringBuilder insertSql = new StringBuilder();
        // The fifteen placeholders match the fifteen non-id columns, bound below by positions 1 to
        // 15. id is left out, so each insert gets a new autoincrement id. Stored rows for the same
        // chapter are therefore not replaced by this insert, and with add false new rows are added
        // beside them.
        insertSql.append(" INSERT OR REPLACE INTO ").append("BookCatalog")
                .append(" (").append("account_name")
                .append(",").append("book_id")
                .append(",").append("chapter_id")
                .append(",").append("parent_id")
                .append(",").append("uuid")
                .append(",").append("title")
                .append(",").append("ch_index")
                .append(",").append("ch_level")
                .append(",").append("cipher")
                .append(",").append("nonce")
                .append(",").append("contentkey")
                .append(",").append("word_count")
                .append(",").append("downloaded")
                .append(",").append("need_update")
                .append(",").append("ch_vip")
                .append(")")
                .append(" VALUES(")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?")
                .append(");");

        // Statements are compiled before the try, so a compile failure throws to the caller
        // instead of returning false.
        SQLiteDatabase SetDb = DatabaseHelper.getInstance().getWritableDatabase();
        SQLiteStatement delete = null;
        if (add) {
            delete = SetDb.compileStatement(deleteSql.toString());
        }
        SQLiteStatement insert = SetDb.compileStatement(insertSql.toString());

        try {
            SetDb.beginTransaction();

            // The delete runs inside the same transaction as the inserts, so if any insert throws,
            // the deletion is rolled back too and the old chapters remain.
            if (add) {
                bindNullableString(delete, 1, account);
                bindNullableString(delete, 2, bookId);
                delete.execute();
            }

            // Each pass rebinds all fifteen parameters before execute, so no value from the
            // previous chapter carries over to the next row.
            for (BookCatalog item : items) {
                bindNullableString(insert, 1, account);
                bindNullableString(insert, 2, bookId);
                bindNullableString(insert, 3, item.chapterId);
                bindNullableString(insert, 4, item.parentId);
                bindNullableString(insert, 5, item.uuid);
                bindNullableString(insert, 6, item.title);
                insert.bindLong(7, item.index);
                insert.bindLong(8, item.level);
                bindNullableString(insert, 9, item.cipher);
                bindNullableString(insert, 10, item.nonce);
                bindNullableString(insert, 11, item.contentKey);
                insert.bindLong(12, item.wordCount);
                insert.bindLong(13, item.downloaded ? 1 : 0);
                insert.bindLong(14, item.needUpdateContent ? 1 : 0);
                // ch_vip holds getState(), the same value readChapter passes back to setState.
                insert.bindLong(15, item.getState());
                insert.execute();
            }
            SetDb.setTransactionSuccessful();
        } catch (Exception e) {
            // Returning here still runs the finally block. Because setTransactionSuccessful was
            // never reached, endTransaction rolls back every delete and insert made by this call.
            return false;
        } finally {
            if (delete != null) {
                delete.close();
            }
            if (insert != null) {
                insert.close();
            }
            // Commits only if setTransactionSuccessful ran; both statements are closed before
            // this.
            SetDb.endTransaction();
        }
        // Returns true only when every statement inside the transaction succeeded.
        return true;
    }

    /**
     * Changes the downloaded flag of one chapter. Marking it downloaded also clears need_update,
     * so the chapter drops out of getUndownloadedChapters. Marking it not downloaded leaves
     * need_update as it was. Unlike the query methods, no argument check is made here.
     */
    public static boolean updateDownloaded(String account, String bookId, String chapterId, boolean downloaded) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded ? 1 : 0);
        if (downloaded) {
            values.put("need_update", false);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("chapter_id").append(" = ? ");
        String[] selectionArgs = new String[]{account, bookId, chapterId};
        return !(DatabaseHelper.getInstance().update("BookCatalog", values,
                sb.toString(), selectionArgs) == -1);
    }

    public static boolean updateCipher(String account, String bookId, String chapterId, String cipher, String nonce) {
        ContentValues values = new ContentValues();
        // A null cipher or nonce is stored as an empty string rather than SQL NULL; no other
        // column of the matching row changes.
        values.put("cipher", cipher == null ? "" : cipher);
        values.put("nonce", nonce == null ? "" : nonce);

        StringBuilder sb = new StringBuilder();
        sb.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("chapter_id").append(" = ? ");
        String[] selectionArgs = new String[]{account, bookId, chapterId};
        return DatabaseHelper.getInstance().update("BookCatalog", values,
                sb.toString(), selectionArgs) != -1;
    }

    public static boolean resetDownloaded() {
        ContentValues values = new ContentValues();
        values.put("downloaded", 0);
        // A null where clause and null args update every row of the table, across all accounts and
        // books. need_update is left as it was, and afterwards getUndownloadedChapters returns
        // every chapter of the book passed to it.
        return DatabaseHelper.getInstance().update("BookCatalog", values, null, null) != -1;
    }

    /**
     * Builds every column except id, for updateChapter. The booleans become 1 or 0, and the word
     * count is stored as a Long.
     */
    private static ContentValues toContentValues(String account, String bookId, BookCatalog catalog) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", bookId);
        values.put("chapter_id", catalog.chapterId);
        values.put("parent_id", catalog.parentId);
        values.put("uuid", catalog.uuid);
        values.put("title", catalog.title);
        values.put("ch_index", catalog.index);
        values.put("ch_level", catalog.level);
        values.put("cipher", catalog.cipher);
        values.put("nonce", catalog.nonce);
        values.put("contentkey", catalog.contentKey);
        values.put("word_count", Long.valueOf(catalog.wordCount));
        values.put("downloaded", catalog.downloaded ? 1 : 0);
        values.put("need_update", catalog.needUpdateContent ? 1 : 0);
        values.put("ch_vip", catalog.getState());
        return values;
    }

    /**
     * Maps the current row by position, not by column name. It must be called with a cursor built
     * from briefColumns when needBookId is true and from allColumns otherwise; mixing them reads
     * the wrong columns. The two flags are true only when the stored value is exactly 1.
     */
    private static BookCatalog readChapter(Cursor cursor, boolean needBookId) {
        BookCatalog catalog = new BookCatalog();
        if (needBookId) {
            catalog.id = cursor.getInt(0);
            catalog.bookId = cursor.getString(1);
            catalog.title = cursor.getString(2);
            catalog.chapterId = cursor.getString(3);
            catalog.parentId = cursor.getString(4);
            catalog.index = cursor.getInt(5);
            catalog.level = cursor.getInt(6);
            catalog.setState(cursor.getInt(7));
        } else {
            catalog.id = cursor.getInt(0);
            // column 1 (account_name) is not read
            catalog.bookId = cursor.getString(2);
            catalog.chapterId = cursor.getString(3);
            catalog.parentId = cursor.getString(4);
            catalog.uuid = cursor.getString(5);
            catalog.title = cursor.getString(6);
            catalog.index = cursor.getInt(7);
            catalog.level = cursor.getInt(8);
            catalog.cipher = cursor.getString(9);
            catalog.nonce = cursor.getString(10);
            catalog.contentKey = cursor.getString(11);
            catalog.wordCount = cursor.getInt(12);
            catalog.downloaded = cursor.getInt(13) == 1;
            catalog.needUpdateContent = cursor.getInt(14) == 1;
            catalog.setState(cursor.getInt(15));
        }

        return catalog;
    }

    /**
     * SQLiteStatement.bindString rejects null, so a null value is bound as SQL NULL instead.
     */
    private static void bindNullableString(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
