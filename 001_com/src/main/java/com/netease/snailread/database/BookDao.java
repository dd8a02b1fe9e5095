/*
 * Stores per-account book records in one SQLite table named Book, with one row per pair of account
 * name and book id, and converts rows to and from BookState objects. List writes use one
 * precompiled statement inside a transaction (insertBooks, updateBookStates). Single-row writes
 * pass ContentValues built by toContentValues to the DatabaseHelper singleton. Full-row reads all
 * use the static columns projection, so readBookState can pick fields by position; they differ
 * only in their filters on account, action, subscribe_type and browse_time, their sort order, and
 * whether they return an array, a list or a map. The table must exist before any other method
 * runs, and exchang_info is written only by updateExchangeInfo.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.snailread.book.model.BookState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库管理类，
 */
public class BookDao {

    /**
     * Projection for every full-row query here. Its order matches the table definition, and
     * readBookState reads fields by position in it: index 1 is book_id and index 33 is
     * exchang_info. Adding or moving a column means changing createTable, this array and
     * readBookState together. Index 0, account_name, is fetched but never read back.
     */
    static String[] columns =
            {
                    "account_name",
                    "book_id",
                    "uuid",
                    "title",
                    "description",
                    "catalog_key",
                    "word_count",
                    "isbn",
                    "cover_path",
                    "mime",
                    "read_time",
                    "read_precentage",
                    "read_precent",
                    "chapterid",
                    "chapterindex",
                    "paragraph",
                    "word",
                    "shelf_order",
                    "subscribe_type",
                    "update_catalog",
                    "read_speed",
                    "left_time",
                    "book_author",
                    "browse_time",
                    "action",
                    "action_time",
                    "update_time",
                    "book_type",
                    "note_sync_time",
                    "book_author_id",
                    "buy_url",
                    "book_status",
                    "default_question_id",
                    "exchang_info"
            };

    /**
     * Builds and runs the CREATE TABLE statement for Book. The unique key on account_name and
     * book_id allows one row per book per account. Under the table's ON CONFLICT REPLACE rule, a
     * plain insert of an existing pair deletes the old row and writes the new one. A statement
     * that carries its own conflict clause, such as the INSERT OR IGNORE below, overrides that
     * rule. There is no IF NOT EXISTS, so running this on a database that already has the table
     * throws.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer buffer = new StringBuffer(50);
        buffer.append(" CREATE TABLE ")
                .append("Book")
                .append(" ( ")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("uuid").append(" TEXT,")
                .append("title").append(" TEXT,")
                .append("description").append(" TEXT,")
                .append("catalog_key").append(" TEXT,")
                .append("word_count").append(" INTEGER,")
                .append("isbn").append(" TEXT,")
                .append("cover_path").append(" TEXT,")
                .append("mime").append(" TEXT,")
                .append("read_time").append(" INTEGER,")
                .append("read_precentage").append(" FLOAT,")
                .append("read_precent").append(" FLOAT,")
                .append("chapterid").append(" TEXT,") //章节标识信息
                .append("chapterindex").append(" INTEGER,") //章节序号
                .append("paragraph").append(" INTEGER,") //段落
                .append("word").append(" INTEGER,")
                .append("shelf_order").append(" INTEGER,") //排序号
                .append("subscribe_type").append(" INTEGER,")
                .append("update_catalog").append(" INTEGER,")
                .append("read_speed").append(" INTEGER,") //阅读速度
                .append("left_time").append(" INTEGER,") //剩余读完时间
                .append("book_author").append(" TEXT,")
                .append("browse_time").append(" INTEGER,")
                .append("action").append(" INTEGER,") //用户的最后一次操作
                .append("action_time").append(" INTEGER,") //用户操作时间
                .append("update_time").append(" INTEGER,") //更新时间
                .append("book_type").append(" INTEGER,") //书籍类别
                .append("note_sync_time").append(" INTEGER,") //笔记同步时间
                .append("book_author_id").append(" TEXT,")
                .append("buy_url").append(" TEXT,") //购买链接
                .append("book_status").append(" INTEGER,") //书籍状态
                .append("default_question_id").append(" INTEGER,")
                .append("exchang_info").append(" TEXT,")
                .append("UNIQUE (").append("account_name").append(", ").append("book_id").append(" ) ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(buffer.toString());
    }

    /**
     * Insert used by insertBooks. It lists 33 columns and has 33 placeholders (six groups of five
     * plus three), in the same order as bind indexes 1 to 33 there. exchang_info is not listed, so
     * new rows get NULL in it. OR IGNORE overrides the table's REPLACE rule: a book already stored
     * for the account is left untouched, and executeInsert reports -1 for it.
     */
    public static StringBuilder insertSql = new StringBuilder()
            .append(" INSERT OR IGNORE INTO ")
            .append("Book")
            .append("(")
            .append("account_name").append(",")
            .append("book_id").append(",")
            .append("uuid").append(",")
            .append("title").append(",")
            .append("description").append(",")
            .append("catalog_key").append(",")
            .append("word_count").append(",")
            .append("isbn").append(",")
            .append("cover_path").append(",")
            .append("mime").append(",")
            .append("read_time").append(",")
            .append("read_precentage").append(",")
            .append("read_precent").append(",")
            .append("chapterid").append(",")
            .append("chapterindex").append(",")
            .append("paragraph").append(",")
            .append("word").append(",")
            .append("shelf_order").append(",")
            .append("subscribe_type").append(",")
            .append("update_catalog").append(",")
            .append("read_speed").append(",")
            .append("left_time").append(",")
            .append("book_author").append(",")
            .append("browse_time").append(",")
            .append("action").append(",")
            .append("action_time").append(",")
            .append("update_time").append(",")
            .append("book_type").append(",")
            .append("note_sync_time").append(",")
            .append("book_author_id").append(",")
            .append("buy_url").append(",")
            .append("book_status").append(",")
            .append("default_question_id").append(")")
            .append(" VALUES(")
            .append("?,?,?,?,?,")
            .append("?,?,?,?,?,")
            .append("?,?,?,?,?,")
            .append("?,?,?,?,?,")
            .append("?,?,?,?,?,")
            .append("?,?,?,?,?,")
            .append("?,?,?")
            .append(");");


    /**
     * Inserts a list of books for one account in a single transaction, using one compiled
     * statement that is rebound for each book, and returns how many rows were newly added. All 33
     * indexes are rebound on each pass, so no value carries over from the previous book. A book
     * whose account and id pair already exists is skipped, not updated. A null list or any
     * exception stops the loop; the error is printed and the count so far is returned.
     */
    public static int insertBooks(String accountName, List<BookState> books) {

        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        int result = 0;
        try {
            // The database is fetched before beginTransaction. If fetching it throws, db stays
            // null and the finally block does not touch a transaction.
            db = DatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            // Compiled once per call and reused; each executeInsert runs with whatever values are
            // currently bound.
            stmt = db.compileStatement(insertSql.toString());
            for (BookState bookState : books) {
                bindNullableString(stmt, 1, accountName);
                bindNullableString(stmt, 2, bookState.bookId);
                bindNullableString(stmt, 3, bookState.uuid);
                bindNullableString(stmt, 4, bookState.title);
                bindNullableString(stmt, 5, bookState.description);
                bindNullableString(stmt, 6, bookState.catalogKey);
                stmt.bindLong(7, bookState.wordCount);
                bindNullableString(stmt, 8, bookState.isbn);
                bindNullableString(stmt, 9, bookState.coverPath);
                bindNullableString(stmt, 10, bookState.mime);
                stmt.bindLong(11, bookState.readTime);
                stmt.bindDouble(12, bookState.readPercentage);
                stmt.bindDouble(13, bookState.readPercent);
                bindNullableString(stmt, 14, bookState.chapterId);
                stmt.bindLong(15, bookState.chapterIndex);
                stmt.bindLong(16, bookState.paragraph);
                stmt.bindLong(17, bookState.word);
                stmt.bindLong(18, bookState.order);
                stmt.bindLong(19, bookState.subscribeType);
                // The boolean is stored as 1 or 0, and readBookState maps only 1 back to true.
                stmt.bindLong(20, (bookState.needUpdateCatalog ? 1 : 0));
                stmt.bindLong(21, bookState.readSpeed);
                stmt.bindLong(22, bookState.leftTime);
                // Authors and author ids are each stored as one delimited string, which
                // readBookState hands back through setAuthors and setAuthorIds.
                bindNullableString(stmt, 23, bookState.authorsDelimited());
                stmt.bindLong(24, bookState.browseTime);
                stmt.bindLong(25, bookState.action);
                stmt.bindLong(26, bookState.actionTime);
                stmt.bindLong(27, bookState.updateTime);
                stmt.bindLong(28, bookState.bookType);
                stmt.bindLong(29, bookState.lastNoteSyncTime);
                bindNullableString(stmt, 30, bookState.authorIdsDelimited());
                bindNullableString(stmt, 31, bookState.buyUrl);
                // syncState goes to book_status and extraTime to default_question_id.
                // toContentValues and readBookState use the same pairing, so all three must change
                // together.
                stmt.bindLong(32, bookState.syncState);
                stmt.bindLong(33, bookState.extraTime);

                // Returns the new row id, or -1 when the OR IGNORE clause skipped the row.
                long rowId = stmt.executeInsert();
                // A skipped or failed insert is not counted, and the loop moves on to the
                // next book, so the count covers only the rows actually inserted.
                if (rowId < 0) {
                    continue;
                } else {
                    ++result;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
                if (db != null) {
                    // The transaction is marked successful in every case, including after a skip
                    // or a caught exception. Rows inserted before that point are committed.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Update used by updateBookStates. It changes only subscribe_type, update_time, action and
     * action_time. The two WHERE placeholders come last, at bind indexes 5 and 6.
     */
    public static StringBuilder updateSql = new StringBuilder()
            .append(" UPDATE ")
            .append("Book")
            .append(" SET ")
            .append("subscribe_type").append("=?,")
            .append("update_time").append("=?,")
            .append("action").append("=?,")
            .append("action_time").append("=?")
            .append(" WHERE ")
            .append("account_name").append("=?")
            .append(" AND ")
            .append("book_id").append("=?").append(";");

    /**
     * Writes the subscribe type, update time and action fields of each book for one account in a
     * single transaction and returns the number of books processed. Other columns are left as they
     * are. A book with no stored row changes nothing but is still counted, because
     * executeUpdateDelete returns an affected-row count, which is zero rather than negative. If an
     * exception occurs, setTransactionSuccessful is skipped and endTransaction rolls back every
     * update from this call, but the count reached so far is still returned.
     */
    public static int updateBookStates(String accountName, List<BookState> books) {

        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        int result = 0;
        try {
            db = DatabaseHelper.getInstance().getWritableDatabase();
            // Compiled before the transaction begins, unlike in insertBooks, and rebound for every
            // book in the loop.
            stmt = db.compileStatement(updateSql.toString());

            db.beginTransaction();
            for (BookState bookState : books) {
                stmt.bindLong(1, bookState.subscribeType);
                stmt.bindLong(2, bookState.updateTime);
                stmt.bindLong(3, bookState.action);
                stmt.bindLong(4, bookState.actionTime);
                bindNullableString(stmt, 5, accountName);
                bindNullableString(stmt, 6, bookState.bookId);

                // Holds the number of rows changed, not a row id. With the unique key this is 1
                // when the book exists and 0 when it does not.
                long rowId = stmt.executeUpdateDelete();
                if (rowId < 0) {
                    // 不标记事务成功，直接结束
                    return result;
                } else {
                    ++result;
                }
            }
            // Reached only when the loop finishes without an exception, so the updates commit
            // together or not at all.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
                if (db != null) {
                    // Commits when the success mark was set and rolls back otherwise, including
                    // after the early return inside the loop, which runs this block first.
                    db.endTransaction();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Android's bindString throws on a null value, so null strings are bound as SQL NULL instead.
     */
    private static void bindNullableString(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }


    /**
     * 保存书籍信息
     *
     * @param accountName 用户名
     * @param bookId      书籍编号
     */
    public static boolean saveBook(String accountName, String bookId, final BookState book) {
        // Inserts one full row for the account built from book, and returns true when the helper's
        // insert result is not -1. An empty account name writes nothing and returns false. book
        // must not be null, because it is dereferenced before the try block.
        boolean bRet = false;
        if (!TextUtils.isEmpty(accountName)) {
            // The given bookId is copied into the caller's object before the write, so the object
            // changes even if the insert fails.
            book.bookId = bookId;
            ContentValues contentValues = toContentValues(accountName, bookId, book);
            try {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance();
                // exchang_info is not among the values. An exception thrown during the insert is
                // printed and gives false, the same as a -1 result.
                long lRet = dbHelper.insert("Book", contentValues);
                if (lRet != -1) {
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * 更新Book Info
     *
     * @param accountName 用户名
     * @param bookId      书籍编号
     * @param book        书籍信息
     */
    public static boolean updateBook(String accountName, String bookId, BookState book) {
        // Overwrites every column except exchang_info in the matching row with the values from
        // book, and returns true when at least one row changed. An empty book id, an empty account
        // name or a null book returns false without touching the database. Unlike saveBook, this
        // does not copy bookId into book and does not catch exceptions from the helper.
        boolean bRet = false;
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(accountName) && null != book) {
            ContentValues contentValues = toContentValues(accountName, bookId, book);
            StringBuffer sb = new StringBuffer(20);
            sb.append("book_id").append(" = ? and ")
                    .append("account_name").append(" = ? ");
            // Arguments follow the placeholder order: book_id first, then account_name, the
            // reverse of the other selections here.
            String whereArgs[] = {bookId, accountName};

            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            long lRet = dbHelper.update("Book", contentValues, sb.toString(), whereArgs);
            bRet = (lRet > 0);
        }
        return bRet;
    }

    /**
     * Writes only exchang_info for one account and book; it is the one column that insertSql and
     * toContentValues leave out. Returns true when a row changed, so false can also mean no such
     * row exists. Neither argument is checked for emptiness here.
     */
    public static boolean updateExchangeInfo(String accountName, String bookId, String exchangeInfo) {
        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ?");
        sb.append(" and ").append("book_id").append(" = ?");
        String[] whereArgs = {accountName, bookId};

        ContentValues values = new ContentValues();
        values.put("exchang_info", exchangeInfo);

        long result = DatabaseHelper.getInstance().update("Book", values, sb.toString(), whereArgs);
        return result > 0;
    }

    /**
     * Reads the stored exchange text for one account and book. An empty string is returned for
     * empty inputs and for a missing row. A row whose exchang_info is NULL gives null from
     * getString instead.
     */
    public static String getExchangeInfo(String accountName, String bookId) {
        String result = "";

        if (TextUtils.isEmpty(accountName) ||
                TextUtils.isEmpty(bookId))
            return result;

        StringBuilder sb = new StringBuilder(20);
        sb.append("account_name").append(" = ?");
        sb.append(" and ").append("book_id").append(" = ?");

        String[] whereArgs = {accountName, bookId};
        // This local projection hides the static columns array, so the single value sits at index
        // 0, and this cursor cannot be passed to readBookState.
        String[] columns = {"exchang_info"};

        Cursor cursor = DatabaseHelper.getInstance().query("Book", columns, sb.toString(), whereArgs, null);
        if (null != cursor) {
            try {
                // The first moveToNext lands on the first row; the unique key allows at most one.
                if (cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * Finds a book by loading every row of the account through getBookMap and looking up the key
     * accountName + bookId. For example, account a and book 7 give the key a7. Nothing is kept
     * between calls, so each lookup queries the whole account again. Returns null for empty
     * inputs, for an account with no rows, or for an unknown book.
     */
    public static BookState getCachedBook(String accountName, String bookId) {
        BookState bookState = null;
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(bookId)) {
            Map<String, BookState> map = getBookMap(accountName);
            if (map != null) {
                bookState = map.get(accountName + bookId);
            }
        }
        return bookState;
    }

    /**
     * Returns the account's books with the given subscribe type and an action other than 2, newest
     * action_time first. Null is returned for an empty account name and also when nothing matches,
     * since queryBooks gives null rather than an empty array. The numbers are bound as strings,
     * and SQLite's integer affinity on these columns makes them compare as numbers.
     */
    public static BookState[] getBooksBySubscribeType(String accountName, int subscribeType) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? AND ")
                .append("subscribe_type").append(" = ? AND ")
                .append("action").append(" != ? ");
        String[] whereArgs = {accountName, String.valueOf(subscribeType), String.valueOf(2)};

        return queryBooks(sb.toString(), whereArgs, "action_time DESC");
    }

    /**
     * Uses the same filter as getBooksBySubscribeType but sorts by update_time, newest first; only
     * the sort order differs.
     */
    public static BookState[] getBooksByUpdateTime(String accountName, int subscribeType) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? AND ")
                .append("subscribe_type").append(" = ? AND ")
                .append("action").append(" != ? ");
        String[] whereArgs = {accountName, String.valueOf(subscribeType), String.valueOf(2)};

        return queryBooks(sb.toString(), whereArgs, "update_time DESC");
    }

    /**
     * Returns the account's books with browse_time above 0 and an action other than 4, most
     * recently browsed first. Null is returned for an empty account name or when nothing matches.
     * clearBrowseTime empties this list by setting browse_time back to 0.
     */
    public static BookState[] getBrowsedBooks(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? AND ")
                .append("browse_time").append(" > ? AND ")
                .append("action").append(" != ? ");
        String[] whereArgs = {accountName, String.valueOf(0), String.valueOf(4)};

        return queryBooks(sb.toString(), whereArgs, "browse_time DESC");
    }


    /**
     * Sets browse_time to 0 on every row of the account where it is above 0, and returns true if
     * any row changed. False means either an empty account name or nothing to clear.
     */
    public static boolean clearBrowseTime(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? AND ")
                .append("browse_time").append(" > ? ");
        String[] whereArgs = {accountName, String.valueOf(0)};

        ContentValues values = new ContentValues();
        values.put("browse_time", 0);

        long result = DatabaseHelper.getInstance().update("Book", values, sb.toString(), whereArgs);
        return result > 0;
    }

    /**
     * Resets the reading position, both percentages, read time and speed for the account's books
     * that have browse_time 0 and a subscribe type other than 3. All other columns, including
     * left_time, are left alone. Returns true when at least one row changed.
     */
    public static boolean resetReadProgress(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? AND ")
                .append("browse_time").append(" = ? AND ")
                .append("subscribe_type").append(" != ?");
        // browse_time 0 covers books never browsed as well as those cleared by clearBrowseTime.
        String[] whereArgs = {accountName, String.valueOf(0), String.valueOf(3)};


        ContentValues values = new ContentValues();
        values.put("read_precent", 0);
        values.put("read_precentage", 0);
        // The chapter id becomes an empty string, not NULL.
        values.put("chapterid", "");
        values.put("chapterindex", 0);
        values.put("paragraph", 0);
        values.put("word", 0);
        values.put("read_time", 0);
        values.put("read_speed", 0);

        long result = DatabaseHelper.getInstance().update("Book", values, sb.toString(), whereArgs);
        return result > 0;
    }

    /**
     * Maps book id to BookState for the account's rows whose action is 1 or 2. The keys are bare
     * book ids, unlike getBookMap, which prefixes them with the account name. Returns null, not an
     * empty map, for an empty account name or no match. Exceptions from the query are not caught
     * here.
     */
    public static Map<String, BookState> getActiveBookMap(String accountName) {
        Map<String, BookState> map = null;

        if (TextUtils.isEmpty(accountName)) {
            return map;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? AND ")
                .append("(").append("action").append(" = ? OR ")
                .append("action").append(" = ?").append(")");
        String[] whereArgs = {accountName, String.valueOf(1), String.valueOf(2)};

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("Book", columns, sb.toString(),
                    whereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                map = new HashMap<String, BookState>();
                while (cursor.moveToNext()) {
                    BookState bookState = readBookState(cursor);
                    // The table's key makes book ids unique within one account, so no entry is
                    // overwritten.
                    map.put(bookState.bookId, bookState);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return map;
    }

    /**
     * Maps book id to BookState for the account's rows with browse_time above 0 and action 3 or 4.
     * The 0 is written into the SQL rather than bound. Keys and null results follow the same rules
     * as getActiveBookMap.
     */
    public static Map<String, BookState> getBrowsedBookMap(String accountName) {
        Map<String, BookState> map = null;

        if (TextUtils.isEmpty(accountName)) {
            return map;
        }

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? AND ")
                .append("browse_time").append(" > 0 ")
                .append(" AND (").append("action").append(" = ? OR ")
                .append("action").append(" = ?)");
        String[] whereArgs = {accountName, String.valueOf(3), String.valueOf(4)};

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("Book", columns, sb.toString(),
                    whereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                map = new HashMap<String, BookState>();
                while (cursor.moveToNext()) {
                    BookState bookState = readBookState(cursor);
                    map.put(bookState.bookId, bookState);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return map;
    }

    /**
     * Loads the single row for an account and book. Returns null when the account name is empty or
     * no row matches. Only the account name is checked for emptiness, not bookId.
     */
    public static BookState getBook(String accountName, String bookId) {
        BookState bookState = null;
        if (!TextUtils.isEmpty(accountName)) {

            StringBuffer sb = new StringBuffer(20);
            sb.append("account_name").append(" = ? AND ");
            sb.append("book_id").append(" = ? ");
            String[] whereArgs = {accountName, bookId};

            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance().query("Book", columns,
                        sb.toString(), whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        bookState = readBookState(cursor);
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return bookState;
    }


    /**
     * Loads every row of the account into a map keyed by accountName + bookId, the key form
     * getCachedBook looks up. An empty account name, or an account with no rows, gives null rather
     * than an empty map.
     */
    public static Map<String, BookState> getBookMap(String accountName) {
        Map<String, BookState> map = null;
        if (!TextUtils.isEmpty(accountName)) {
            map = new HashMap<String, BookState>();

            StringBuffer sb = new StringBuffer(20);
            sb.append("account_name").append(" = ? ");
            String[] whereArgs = {accountName};
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance().query("Book", columns, sb.toString(),
                        whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    map.clear();
                    while (cursor.moveToNext()) {
                        BookState book = readBookState(cursor);
                        map.put(accountName + book.bookId, book);
                    }
                } else {
                    map = null;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return map;
    }

    public static BookState[] queryBooks(String selection, String[] selectionArgs, String sortOrder) {
        return queryBooksWithLimit(selection, selectionArgs, sortOrder, null);
    }

    /**
     * Runs a full-row query on Book with the caller's selection, arguments, sort order and limit,
     * and returns the rows as an array in cursor order. queryBooks calls this with a null limit.
     * The array is sized from getCount before reading, so it holds exactly one entry per row. Null
     * is returned both when no row matches and when any exception occurs, because the catch block
     * discards the exception, so callers cannot tell the two cases apart.
     */
    public static BookState[] queryBooksWithLimit(String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("Book", columns, selection, selectionArgs, sortOrder, limit);
            if (cursor != null && cursor.getCount() > 0) {
                BookState[] map = new BookState[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    map[i] = readBookState(cursor);
                    i++;
                }
                return map;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * @param accountName 用户
     * @param syncTime    同步时间
     */
    public static boolean updateNoteSyncTime(String accountName, String bookId, long syncTime) {
        // Sets note_sync_time for one book, or for every book of the account when bookId is empty.
        // Returns true when at least one row changed.
        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ?");
        if (!TextUtils.isEmpty(bookId)) {
            sb.append(" and ").append("book_id").append(" = ?");
        }
        // Built on the same condition as the selection, so the argument count matches the
        // placeholders: one without a book id, two with one.
        String[] whereArgs = TextUtils.isEmpty(bookId) ? new String[]{accountName} : new String[]{accountName, bookId};

        ContentValues values = new ContentValues();
        values.put("note_sync_time", syncTime);

        long rowid = DatabaseHelper.getInstance().update("Book", values, sb.toString(), whereArgs);
        return rowid > 0;
    }

    /**
     * Lists the ids of the account's books that have a non-empty uuid and update_catalog 0, which
     * is how a false needUpdateCatalog is stored. Returns null, not an empty list, when nothing
     * matches. accountName is not checked for emptiness here.
     */
    public static List<String> getBookIdsWithoutCatalog(String accountName) {
        List<String> bookIds = null;

        StringBuffer sb = new StringBuffer(20);
        String[] whereArgs = {accountName};
        // The parentheses keep the uuid test as one condition that excludes both NULL and the
        // empty string.
        sb.append("account_name").append(" = ? ")
                .append(" and (").append("uuid").append(" IS NOT NULL and ")
                .append("uuid").append(" <> '' ) and ")
                .append("update_catalog").append(" = 0 ");

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("Book", columns, sb.toString(), whereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                bookIds = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    // Index 1 of the shared projection is book_id. The check skips empty ids and
                    // repeats.
                    String bookId = cursor.getString(1); // book_id
                    if (!TextUtils.isEmpty(bookId) && !bookIds.contains(bookId)) {
                        bookIds.add(bookId);
                    }
                }
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return bookIds;
    }

    /**
     * Loads the account's books whose ids are in the given list, in whatever order the database
     * returns them. One placeholder is added per id, and the ids follow the account name in the
     * arguments. For ids a and b the selection becomes account_name = ? and book_id in (?,?), with
     * the arguments account, a, b. A null or empty list adds no id filter, so every book of the
     * account is returned. Returns null when nothing matches.
     */
    public static List<BookState> getBooksByIds(String accountName, List<String> ids) {
        List<BookState> bookIds = null;

        StringBuffer sb = new StringBuffer(20);
        sb.append("account_name").append(" = ? ");
        List<String> args = new ArrayList<String>();
        args.add(accountName);
        if (ids != null && ids.size() > 0) {
            String join = "";
            for (String id : ids) {
                join += "?,";
                args.add(id);
            }
            // Drops the trailing comma, turning ?,?, into ?,?.
            join = join.substring(0, join.length() - 1);
            sb.append("and ").append("book_id").append(" in (")
                    .append(join).append(") ");
        }

        // Converts the arguments to an array in placeholder order, with the account name first.
        String[] whereArgs = args.toArray(new String[args.size()]);

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance().query("Book", columns, sb.toString(), whereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                bookIds = new ArrayList<BookState>();
                while (cursor.moveToNext()) {
                    BookState book = readBookState(cursor);
                    if (book != null) {
                        bookIds.add(book);
                    }
                }
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return bookIds;
    }

    /**
     * Builds the column-to-value set used by saveBook and updateBook. It holds 33 of the 34
     * columns. exchang_info is left out, so updateBook keeps a stored exchange value and only
     * updateExchangeInfo writes it. Each field-to-column pair must match insertBooks and
     * readBookState, for example syncState to book_status and extraTime to default_question_id.
     */
    private static ContentValues toContentValues(String name, String bookId, final BookState book) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("account_name", name);
        contentValues.put("book_id", bookId);
        contentValues.put("uuid", book.uuid);
        contentValues.put("title", book.title);
        contentValues.put("description", book.description);
        contentValues.put("catalog_key", book.catalogKey);
        contentValues.put("word_count", book.wordCount);
        contentValues.put("isbn", book.isbn);
        contentValues.put("cover_path", book.coverPath);
        contentValues.put("mime", book.mime);
        contentValues.put("read_time", book.readTime);
        contentValues.put("read_precentage", book.readPercentage);
        contentValues.put("read_precent", book.readPercent);
        contentValues.put("chapterid", book.chapterId);
        contentValues.put("chapterindex", book.chapterIndex);
        contentValues.put("paragraph", book.paragraph);
        contentValues.put("word", book.word);
        contentValues.put("shelf_order", book.order);
        contentValues.put("subscribe_type", book.subscribeType);
        // The boolean is written as 1 or 0, the same encoding insertBooks uses and
        // getBookIdsWithoutCatalog filters on.
        contentValues.put("update_catalog", book.needUpdateCatalog ? 1 : 0);
        contentValues.put("read_speed", book.readSpeed);
        contentValues.put("left_time", book.leftTime);
        contentValues.put("book_author", book.authorsDelimited());
        contentValues.put("browse_time", book.browseTime);
        contentValues.put("action", book.action);
        contentValues.put("action_time", book.actionTime);
        contentValues.put("update_time", book.updateTime);
        contentValues.put("book_type", book.bookType);
        contentValues.put("note_sync_time", book.lastNoteSyncTime);
        contentValues.put("book_author_id", book.authorIdsDelimited());
        contentValues.put("buy_url", book.buyUrl);
        contentValues.put("book_status", book.syncState);
        contentValues.put("default_question_id", book.extraTime);

        return contentValues;
    }

    /**
     * Turns the cursor's current row into a new BookState by column position, so the cursor must
     * come from a query that uses the static columns projection. It reads only the current row and
     * does not move the cursor. account_name at index 0 is not read.
     */
    private static BookState readBookState(Cursor cursor) {
        BookState book = new BookState();

        //Book Id
        book.bookId = cursor.getString(1);// book_id
        book.uuid = cursor.getString(2);// uuid
        book.title = cursor.getString(3);// title
        book.description = cursor.getString(4);// description
        book.catalogKey = cursor.getString(5);// catalog_key
        book.wordCount = cursor.getLong(6);// word_count
        // cover_path at index 8 is read before isbn at index 7; only the index matters, not the
        // order of the reads.
        book.coverPath = cursor.getString(8);// cover_path
        book.isbn = cursor.getString(7);// isbn
        book.mime = cursor.getString(9);// mime
        book.readTime = cursor.getLong(10);// read_time
        book.readPercentage = cursor.getFloat(11);// read_precentage
        book.readPercent = cursor.getFloat(12);// read_precent
        book.chapterId = cursor.getString(13);// chapterid
        book.chapterIndex = cursor.getInt(14);// chapterindex
        book.paragraph = cursor.getInt(15);// paragraph
        book.word = cursor.getInt(16);// word
        book.order = cursor.getInt(17);// shelf_order
        book.subscribeType = cursor.getInt(18);// subscribe_type
        // Only the value 1 counts as true, matching the 1 or 0 written on save.
        book.needUpdateCatalog = cursor.getInt(19) == 1;// update_catalog
        book.readSpeed = cursor.getInt(20);// read_speed
        book.leftTime = cursor.getInt(21);// left_time
        book.setAuthors(cursor.getString(22));// book_author
        book.browseTime = cursor.getLong(23);// browse_time
        book.action = cursor.getInt(24);// action
        book.actionTime = cursor.getLong(25);// action_time
        book.updateTime = cursor.getLong(26);// update_time
        book.bookType = cursor.getInt(27);// book_type
        book.lastNoteSyncTime = cursor.getLong(28);// note_sync_time
        book.setAuthorIds(cursor.getString(29));// book_author_id
        book.buyUrl = cursor.getString(30);// buy_url
        book.syncState = cursor.getInt(31);// book_status
        book.extraTime = cursor.getLong(32);// default_question_id
        // exchang_info is written only through updateExchangeInfo, so rows where it was never set
        // pass null here.
        book.setShellExchange(cursor.getString(33)); // exchang_info

        return book;
    }

}
