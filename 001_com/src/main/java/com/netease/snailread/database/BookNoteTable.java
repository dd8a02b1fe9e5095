/*
 * Stores reading notes as BookTag objects in one SQLite table, kept per account, and converts them
 * to and from rows. Reads build a WHERE clause with ? placeholders whose argument array must
 * follow the clause order. They then run either through queryTags or a direct DatabaseHelper
 * query, and readTag decodes each cursor row by position, using allColumns or summaryColumns.
 * Single writes go through buildValues, while bulk sync in saveTags runs an insert pass and an
 * update pass inside one transaction. The action column also acts as a soft-delete flag:
 * removeLocalAndMarkServiced writes 2, and appendExcludeDeleted and appendProcessableFilter filter
 * that value out.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.common.Logger;
import com.netease.snailread.book.model.BookTag;

import java.util.Date;
import java.util.List;

/**
 * Every member is static, and every database access goes through the DatabaseHelper singleton, so
 * the only state held here is the two column arrays.
 */
public class BookNoteTable {
    public static final String TABLE_NAME = "BookNote";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACCOUNT = "account_name";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_SELETED_TEXT = "select_text";
    public static final String COLUMN_BEGIN_CHAPTERID = "begin_chapterid";
    public static final String COLUMN_END_CHAPTERID = "end_chapterid";
    public static final String COLUMN_BEGIN_INDEX = "begin_chapterindex";
    public static final String COLUMN_END_INDEX = "end_chapterindex";
    public static final String COLUMN_BEGIN_PARAGRAPH_INDEX = "begin_paragraph";
    public static final String COLUMN_BEGIN_PARAGRAPH_ID = "begin_paragraph_id";
    public static final String COLUMN_END_PARAGRAPH_ID = "end_paragraph_id";
    public static final String COLUMN_END_PARAGRAPH_INDEX = "end_paragraph";
    public static final String COLUMN_BEGIN_WORD_INDEX = "begin_word";
    public static final String COLUMN_END_WORD_INDEX = "end_word";
    public static final String COLUMN_LABELS = "note_labels";
    public static final String COLUMN_MARK_TEXT = "mark_text";
    /**
     * Holds BookTag.scale. It is written as a double but read back with getFloat, so a value
     * returns with float precision.
     */
    public static final String COLUMN_BEGIN_SCALE = "percentage";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_MODIFY_TIME = "modification_time";
    /**
     * Holds BookTag.version, written and read as a long.
     */
    public static final String COLUMN_TEMP_VERSION = "temp_style";
    public static final String COLUMN_CACHE_ID = "thumb_id";
    public static final String COLUMN_LOCAL_PATH = "thumb_path";
    /**
     * Stored as 1 or 0 from needUpdate. updateTag forces it to 1 and updateThumb resets it to 0,
     * and readTag treats only 1 as true.
     */
    public static final String COLUMN_NEED_UPDATE = "thumb_invalid";
    /**
     * These three columns hold beginTitle, endTitle and ownerId in that order, and searchByText
     * matches the first of them with LIKE.
     */
    public static final String COLUMN_BOOK_TITLE = "book_name";
    public static final String COLUMN_CHAPTER_NAME = "chapter_name";
    public static final String COLUMN_BOOK_AUTHOR = "book_author";
    public static final String COLUMN_NOTE_TYPE = "note_type";
    /**
     * The value 2 is what removeLocalAndMarkServiced writes, and it is the value that
     * appendExcludeDeleted and appendProcessableFilter exclude. Most list queries therefore hide
     * rows with action 2.
     */
    public static final String COLUMN_ACTION = "action";
    /**
     * Holds BookTag.actionTime. buildValues writes it only when it is above 0, and
     * removeLocalAndMarkServiced uses "positive" versus "null or 0" to choose between marking a
     * row and deleting it.
     */
    public static final String COLUMN_SERVICE_ID = "service_id";
    /**
     * Declared UNIQUE in createTable, and used by saveTags as the key for both its
     * insert-or-ignore pass and its update pass.
     */
    public static final String COLUMN_CLIENT_ID = "client_id";
    /**
     * Stored as 1 or 0 from BookTag.visible. queryUnprocessed selects rows with 1, and
     * appendProcessableFilter keeps only rows with 0.
     */
    public static final String COLUMN_RESERVED = "unprocessed";
    /**
     * Log tag for the errors caught in getNoteCount and saveTags.
     */
    private static final String TAG = "NoteDBTable";
    /**
     * readTag(cursor, false) reads by these positions, so inserting or reordering an entry shifts
     * every later index there as well. Index 1, the account, is fetched but never read back into
     * the tag.
     */
    static String[] allColumns = new String[]{
            COLUMN_ID,                      //0
            COLUMN_ACCOUNT,                 //1
            COLUMN_BOOK_ID,                 //2
            COLUMN_SELETED_TEXT,            //3
            COLUMN_BEGIN_CHAPTERID,         //4
            COLUMN_BEGIN_INDEX,             //5
            COLUMN_BEGIN_PARAGRAPH_INDEX,   //6
            COLUMN_BEGIN_WORD_INDEX,        //7
            COLUMN_END_CHAPTERID,           //8
            COLUMN_END_INDEX,               //9
            COLUMN_END_PARAGRAPH_INDEX,     //10
            COLUMN_END_WORD_INDEX,          //11
            COLUMN_LABELS,                  //12
            COLUMN_MARK_TEXT,               //13
            COLUMN_BEGIN_SCALE,             //14
            COLUMN_CREATE_TIME,             //15
            COLUMN_MODIFY_TIME,             //16
            COLUMN_TEMP_VERSION,            //17
            COLUMN_CACHE_ID,                //18
            COLUMN_LOCAL_PATH,              //19
            COLUMN_NEED_UPDATE,             //20
            COLUMN_BOOK_TITLE,              //21
            COLUMN_CHAPTER_NAME,            //22
            COLUMN_BOOK_AUTHOR,             //23
            COLUMN_NOTE_TYPE,               //24
            COLUMN_ACTION,                  //25
            COLUMN_SERVICE_ID,              //26
            COLUMN_CLIENT_ID,               //27
            COLUMN_RESERVED,                //28
            COLUMN_BEGIN_PARAGRAPH_ID,      //29
            COLUMN_END_PARAGRAPH_ID,        //30
    };
    /**
     * readTag(cursor, true) reads by these positions. Tags from summary queries leave the selected
     * text, positions, scale, type, action, client id and paragraph ids unset.
     */
    static String[] summaryColumns = new String[]{
            COLUMN_ID,                      //0
            COLUMN_BOOK_ID,                 //1
            COLUMN_BEGIN_CHAPTERID,         //2
            COLUMN_LABELS,                  //3
            COLUMN_CREATE_TIME,             //4
            COLUMN_MODIFY_TIME,             //5
            COLUMN_CACHE_ID,                //6
            COLUMN_LOCAL_PATH,              //7
            COLUMN_BOOK_TITLE,              //8
            COLUMN_CHAPTER_NAME,            //9
            COLUMN_NEED_UPDATE,             //10
            COLUMN_BOOK_AUTHOR,             //11
    };

    /**
     * Builds and runs the CREATE TABLE statement. The NOT NULL text columns must get a value on
     * every insert; buildValues replaces a null selected text with "", but it passes the book id
     * and chapter ids through unchanged.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        // The 50 is only the initial capacity, and the buffer grows as the statement is appended.
        StringBuffer buffer = new StringBuffer(50);
        buffer.append(" CREATE TABLE ").append(TABLE_NAME).append(" ( ")
                .append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_ACCOUNT).append(" TEXT NOT NULL,")
                .append(COLUMN_BOOK_ID).append(" TEXT NOT NULL,")
                .append(COLUMN_SELETED_TEXT).append(" TEXT NOT NULL,")
                .append(COLUMN_BEGIN_CHAPTERID).append(" TEXT NOT NULL,")
                .append(COLUMN_BEGIN_INDEX).append(" INTEGER NOT NULL,")
                .append(COLUMN_BEGIN_PARAGRAPH_INDEX).append(" INTEGER NOT NULL,")
                .append(COLUMN_BEGIN_WORD_INDEX).append(" INTEGER NOT NULL,")
                .append(COLUMN_END_CHAPTERID).append(" TEXT NOT NULL,")
                .append(COLUMN_END_INDEX).append(" INTEGER NOT NULL,")
                .append(COLUMN_END_PARAGRAPH_INDEX).append(" INTEGER NOT NULL,")
                .append(COLUMN_END_WORD_INDEX).append(" INTEGER NOT NULL,")
                .append(COLUMN_LABELS).append(" TEXT,")
                .append(COLUMN_MARK_TEXT).append(" TEXT,")
                .append(COLUMN_BEGIN_SCALE).append(" FLOAT NOT NULL,")
                .append(COLUMN_CREATE_TIME).append(" INTEGER NOT NULL,")
                .append(COLUMN_MODIFY_TIME).append(" INTEGER NOT NULL,")
                .append(COLUMN_TEMP_VERSION).append(" INTEGER,")
                .append(COLUMN_CACHE_ID).append(" TEXT,")
                .append(COLUMN_LOCAL_PATH).append(" TEXT,")
                .append(COLUMN_NEED_UPDATE).append(" INTEGER,")
                .append(COLUMN_BOOK_TITLE).append(" TEXT,")
                .append(COLUMN_CHAPTER_NAME).append(" TEXT,")
                .append(COLUMN_BOOK_AUTHOR).append(" TEXT,")
                .append(COLUMN_NOTE_TYPE).append(" INTEGER,")
                .append(COLUMN_ACTION).append(" INTEGER,")
                .append(COLUMN_SERVICE_ID).append(" INTEGER,")
                .append(COLUMN_CLIENT_ID).append(" TEXT,")
                .append(COLUMN_RESERVED).append(" INTEGER,")
                .append(COLUMN_BEGIN_PARAGRAPH_ID).append(" TEXT,")
                .append(COLUMN_END_PARAGRAPH_ID).append(" TEXT,")
                .append(" UNIQUE ( ").append(COLUMN_CLIENT_ID).append(" )) ");
        // Under SQLite rules, UNIQUE treats NULLs as distinct from each other, so any number of
        // rows may have a null client_id while non-null values must differ.
        sqLiteDatabase.execSQL(buffer.toString());
    }

    /**
     * Matches both the account and the row id, so an id that belongs to another account gives
     * null. Null is also returned for an empty account or a missing row, and otherwise the
     * full-column tag is returned.
     */
    public static BookTag queryById(String account, long tagId) {
        BookTag tag = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer selectionBuffer = new StringBuffer(20);
            selectionBuffer.append(COLUMN_ACCOUNT).append(" = ? and ");
            selectionBuffer.append(COLUMN_ID).append(" = ? ");
            String[] sel = new String[]{account, String.valueOf(tagId)};
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance().query(BookNoteTable.TABLE_NAME, allColumns, selectionBuffer.toString(), sel, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // The first move puts the cursor on the first row; id is the primary key, so
                    // at most one row can match.
                    cursor.moveToNext();
                    tag = readTag(cursor, false);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return tag;
    }

    /**
     * Returns non-deleted, processable notes of one book that touch a chapter. A note matches
     * either by range on its chapter index, or, when its begin index is -1, by its begin chapter
     * id. Both account and book id must be non-empty or null is returned, and null is also
     * returned when nothing matches.
     */
    public static BookTag[] queryByChapterRange(String account, String bookId, String chapterId, int chapterIndex) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(account)) {
            StringBuffer selectionBuffer = new StringBuffer(20);
            selectionBuffer.append(COLUMN_BOOK_ID).append(" = ? and ");
            selectionBuffer.append(COLUMN_ACCOUNT).append(" = ? and ((");
            selectionBuffer.append(COLUMN_BEGIN_INDEX).append(" = -1 and ");
            selectionBuffer.append(COLUMN_BEGIN_CHAPTERID).append(" = ? ");
            selectionBuffer.append(") or ( ");
            // The same index is bound to both bounds, so a note matches if begin <= i and end
            // >= i. For i = 3, a note with begin 3 and end 3 matches, and so does one with begin 3
            // and end 4.
            selectionBuffer.append(COLUMN_BEGIN_INDEX).append(" <= ? and ");
            selectionBuffer.append(COLUMN_END_INDEX).append(" >= ? ))");
            // Adds "action <> 2 and unprocessed = 0", which drops soft-deleted and unprocessed
            // notes. It has no placeholder, so the argument count stays at five.
            appendProcessableFilter(selectionBuffer);
            // The order matches the placeholders: book id, account, chapter id, then the chapter
            // index twice for the two range bounds.
            String[] sel = new String[]{bookId, account, chapterId, String.valueOf(chapterIndex), String.valueOf(chapterIndex)};
            tags = queryTags(selectionBuffer.toString(), sel, null, false);
        }
        return tags;
    }

    /**
     * Filters one account's non-deleted notes by an optional book and an optional half-open
     * modification window [begin, end) in epoch milliseconds. It returns summary tags ordered
     * newest first, or null for an empty account or no match.
     */
    public static BookTag[] queryByModifiedTime(String account, String bookId, Date beginDate, Date endDate) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer selectionBuffer = new StringBuffer(50);
            selectionBuffer.append(COLUMN_ACCOUNT).append(" = ?");
            if (!TextUtils.isEmpty(bookId)) {
                selectionBuffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
            }
            if (beginDate != null) {
                selectionBuffer.append(" and ").append(COLUMN_MODIFY_TIME).append(" >= ?");
            }
            if (endDate != null) {
                selectionBuffer.append(" and ").append(COLUMN_MODIFY_TIME).append(" < ?");
            }
            // The exclusion adds no placeholder, so it can follow the date clauses without
            // shifting the argument order.
            appendExcludeDeleted(selectionBuffer);
            String[] sel = new String[]{account};
            // These arrays are first built without the book id, in the order account, begin, end.
            // The block below then slots the book id into second place to match the clause order.
            if (beginDate != null && endDate != null) {
                sel = new String[]{account, beginDate.getTime() + "", endDate.getTime() + ""};
            } else if (beginDate != null) {
                sel = new String[]{account, beginDate.getTime() + ""};
            } else if (endDate != null) {
                sel = new String[]{account, endDate.getTime() + ""};
            }
            if (!TextUtils.isEmpty(bookId)) {
                // the book id placeholder follows the account
                String[] withBook = new String[sel.length + 1];
                withBook[0] = account;
                withBook[1] = bookId;
                // Example: with a book and both dates, {acc, b, e} becomes {acc, book, b, e}. With
                // neither date, the copy moves zero elements and gives {acc, book}.
                System.arraycopy(sel, 1, withBook, 2, sel.length - 1);
                sel = withBook;
            }
            tags = queryTags(selectionBuffer.toString(), sel, COLUMN_MODIFY_TIME + " DESC", true);
        }
        return tags;
    }

    /**
     * Lists one account's non-deleted notes, optionally for one book, as summary tags. They are
     * sorted by book id, then begin chapter index ascending, then newest modification. An empty
     * bookId means all books.
     */
    public static BookTag[] queryByAccountAndBook(String account, String bookId) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer selectionBuffer = new StringBuffer(20);
            selectionBuffer.append(COLUMN_ACCOUNT).append(" = ?");
            appendExcludeDeleted(selectionBuffer);
            String[] sel = new String[]{account};
            if (!TextUtils.isEmpty(bookId)) {
                // The book clause comes after the exclusion clause, which is safe because the
                // exclusion adds no placeholder, so the arguments stay account then book.
                selectionBuffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
                sel = new String[]{account, bookId};
            }
            tags = queryTags(selectionBuffer.toString(), sel, COLUMN_BOOK_ID + ", " + COLUMN_BEGIN_INDEX + " ASC, " + COLUMN_MODIFY_TIME + " DESC", true);
        }
        return tags;
    }

    /**
     * Selects full tags with a given action value. No deleted filter is applied, so action 2
     * returns soft-deleted notes. The action is concatenated as an integer literal rather than
     * bound.
     */
    public static BookTag[] queryByAccountAndAction(String account, String bookId, int action) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer selectionBuffer = new StringBuffer(20);
            selectionBuffer.append(COLUMN_ACCOUNT).append(" = ?");
            String[] sel = new String[]{account};
            if (!TextUtils.isEmpty(bookId)) {
                selectionBuffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
                sel = new String[]{account, bookId};
            }
            selectionBuffer.append(" and ").append(COLUMN_ACTION).append(" = " + action);
            tags = queryTags(selectionBuffer.toString(), sel, COLUMN_BOOK_ID, false);
        }
        return tags;
    }

    /**
     * Returns full tags whose unprocessed flag is 1, including soft-deleted ones since no action
     * filter is applied, ordered by book id.
     */
    public static BookTag[] queryUnprocessed(String account, String bookId) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer selectionBuffer = new StringBuffer(20);
            selectionBuffer.append(COLUMN_ACCOUNT).append(" = ?");
            String[] sel = new String[]{account};
            if (!TextUtils.isEmpty(bookId)) {
                selectionBuffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
                sel = new String[]{account, bookId};
            }
            selectionBuffer.append(" and ").append(COLUMN_RESERVED).append(" = 1 ");
            tags = queryTags(selectionBuffer.toString(), sel, COLUMN_BOOK_ID, false);
        }
        return tags;
    }

    /**
     * Shared runner for most list queries. The summary flag picks both the column array and the
     * readTag branch, so positions always agree. The result is null for an empty selection or no
     * rows, never an empty array.
     */
    private static BookTag[] queryTags(String selection, String[] sel, String order, boolean summary) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(selection)) {
            String[] columns = summary ? summaryColumns : allColumns;
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance().query(BookNoteTable.TABLE_NAME, columns, selection, sel, order);
                if (cursor != null && cursor.getCount() > 0) {
                    // The array is sized from getCount, and the loop fills it in cursor order, so
                    // the sort order given by the caller is preserved.
                    tags = new BookTag[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        tags[i] = readTag(cursor, summary);
                        ++i;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return tags;
    }

    /**
     * Counts one account's non-deleted notes by fetching only ids. The book id is tested with null
     * rather than isEmpty, so "" still adds a filter on an empty book id. Any exception is logged
     * and 0 is returned.
     */
    public static int getNoteCount(String account, String bookId) {
        int count = 0;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer selectionBuffer = new StringBuffer(20);
            selectionBuffer.append(COLUMN_ACCOUNT).append(" = ?");
            if (null != bookId) {
                selectionBuffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
            }
            // The arguments follow the clause order: account, then the book id if present; the
            // exclusion clause added after them has no placeholder.
            String[] sel = new String[]{account};
            if (null != bookId) {
                sel = new String[]{account, bookId};
            }
            appendExcludeDeleted(selectionBuffer);
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance().query(BookNoteTable.TABLE_NAME, new String[]{COLUMN_ID}, selectionBuffer.toString(), sel, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "getNoteCount异常: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Returns -1 for an empty account without touching the database, otherwise the value from
     * DatabaseHelper.insert. The bookId argument, not tag.bookId, is what gets stored.
     */
    public static long insertTag(String account, String bookId, BookTag tag) {
        long result = -1;
        if (!TextUtils.isEmpty(account)) {
            ContentValues values = buildValues(account, bookId, tag);
            result = DatabaseHelper.getInstance().insert(TABLE_NAME, values);
        }
        return result;
    }

    /**
     * Sets needUpdate on the caller's own tag before building values, so the row's thumbnail flag
     * becomes 1 and the caller sees the change. The row is matched by tagId alone. The result is
     * false for an empty book or account, or when the helper returns -1.
     */
    public static boolean updateTag(String account, String bookId, BookTag tag) {
        boolean result = true;
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(account)) {
            result = false;
        } else {
            tag.needUpdate = true;
            ContentValues values = buildValues(account, bookId, tag);
            String whereClause = COLUMN_ID + "= ? ";
            String[] whereArgs = new String[]{String.valueOf(tag.tagId)};
            long updateResult = DatabaseHelper.getInstance().update(TABLE_NAME, values, whereClause, whereArgs);
            // Because buildValues skips service_id when actionTime is 0 or less, this update
            // leaves any stored service id as it was.
            result = updateResult == -1 ? false : true;
        }
        return result;
    }

    /**
     * Deletes by primary key with no account check. The result is false only when the helper
     * returns -1.
     */
    public static boolean deleteById(long id) {
        boolean result = true;
        String whereClause = COLUMN_ID + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(id)};
        long deleteResult = DatabaseHelper.getInstance().delete(TABLE_NAME, whereClause, whereArgs);
        result = deleteResult == -1 ? false : true;
        return result;
    }

    /**
     * 删除本地 + 标记ACTION_DELETE
     */
    public static boolean removeLocalAndMarkServiced(long id) {
        //标记ACTION_DELETE
        StringBuffer selectionBuffer = new StringBuffer(20);
        // This selection reaches only rows that have a positive service id; those are marked
        // instead of being removed.
        selectionBuffer.append(COLUMN_ID).append(" = ?");
        selectionBuffer.append(" and ( ")
                .append(COLUMN_SERVICE_ID).append(" IS NOT NULL and ")
                .append(COLUMN_SERVICE_ID).append(" > 0 )");
        ContentValues values = new ContentValues();
        // Writing 2 hides the row from every query that uses appendExcludeDeleted or
        // appendProcessableFilter.
        values.put(COLUMN_ACTION, 2);
        String[] sel = new String[]{String.valueOf(id)};
        DatabaseHelper.getInstance().update(TABLE_NAME, values, selectionBuffer.toString(), sel);

        //不在服务器上的数据, 本地可以直接删除, 不用标记.
        StringBuffer deleteSelection = new StringBuffer(20);
        deleteSelection.append(COLUMN_ID).append(" = ?").append(" and ( ")
                .append(COLUMN_SERVICE_ID).append(" IS NULL or ")
                .append(COLUMN_SERVICE_ID).append(" = 0 )");
        // The same argument array serves both statements. Their service-id conditions exclude each
        // other, so one id is either marked or deleted, never both; a negative service id meets
        // neither condition and is left as is.
        DatabaseHelper.getInstance().delete(TABLE_NAME, deleteSelection.toString(), sel);
        // Returns true whatever the two statements did.
        return true;
    }

    /**
     * Stores a thumbnail cache key and path and clears the thumb_invalid flag. The id is appended
     * as a numeric literal while key and path are bound, and SQL errors from execSQL propagate.
     * Otherwise the method returns true.
     */
    public static boolean updateThumb(long id, String key, String filePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(" UPDATE ").append(TABLE_NAME).append(" SET ")
                .append(BookNoteTable.COLUMN_CACHE_ID).append(" = ?, ")
                .append(BookNoteTable.COLUMN_LOCAL_PATH).append(" = ?, ")
                .append(BookNoteTable.COLUMN_NEED_UPDATE).append(" = 0")
                .append(" WHERE ").append(BookNoteTable.COLUMN_ID).append(" = ").append(id);
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(sb.toString(), new Object[]{key, filePath});
        return true;
    }

    /**
     * Searches the labels column for an exact label entry, as summary tags ordered by book then
     * newest modification. Null is returned for an empty account or no match. SQL LIKE treats %
     * and _ inside the text as wildcards.
     */
    public static BookTag[] searchByMarkText(String account, String bookId, String text) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer buffer = new StringBuffer(20);
            buffer.append(COLUMN_ACCOUNT).append(" = ? ");
            // The exclusion clause goes in before the book clause; it has no placeholder, so the
            // arguments remain account, book, pattern.
            appendExcludeDeleted(buffer);
            if (!TextUtils.isEmpty(bookId)) {
                buffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ? ");
            }
            buffer.append(" and ").append(COLUMN_LABELS).append(" LIKE ?");
            // Example: text "x" gives "%&spt;x&spt;%", which needs the marker on both sides of x
            // inside the stored labels string.
            String pattern = "%" + "&spt;" + text + "&spt;" + "%";
            String[] sel = TextUtils.isEmpty(bookId) ? new String[]{account, pattern} : new String[]{account, bookId, pattern};
            tags = queryTags(buffer.toString(), sel, COLUMN_BOOK_ID + ", " + COLUMN_MODIFY_TIME + " DESC", true);
        }
        return tags;
    }

    /**
     * Matches the text as a substring of the book title, selected text or mark text, one pattern
     * per column. It returns summary tags ordered by book then newest modification, or null.
     */
    public static BookTag[] searchByText(String account, String bookId, String text) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer buffer = new StringBuffer(20);
            buffer.append(COLUMN_ACCOUNT).append(" = ?");
            appendExcludeDeleted(buffer);
            if (!TextUtils.isEmpty(bookId)) {
                buffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
            }
            buffer.append(" and ( ")
                    .append(COLUMN_BOOK_TITLE).append(" LIKE ? OR ")
                    .append(COLUMN_SELETED_TEXT).append(" LIKE ? OR ")
                    .append(COLUMN_MARK_TEXT).append(" LIKE ? )");
            // A null text becomes "%null%" through string concatenation, and an empty text gives
            // "%%", which matches every non-null value.
            String pattern = "%" + text + "%";
            String[] sel = TextUtils.isEmpty(bookId)
                    ? new String[]{account, pattern, pattern, pattern}
                    : new String[]{account, bookId, pattern, pattern, pattern};
            tags = queryTags(buffer.toString(), sel, COLUMN_BOOK_ID + ", " + COLUMN_MODIFY_TIME + " DESC", true);
        }
        return tags;
    }

    /**
     * Matches the label as a substring of the mark_text column, not the labels column. It returns
     * full tags ordered by book then begin chapter index ascending.
     */
    public static BookTag[] queryByLabel(String account, String bookId, String label) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer buffer = new StringBuffer(20);
            buffer.append(COLUMN_ACCOUNT).append(" = ?");
            appendExcludeDeleted(buffer);
            if (!TextUtils.isEmpty(bookId)) {
                buffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
            }
            buffer.append(" and ( ")
                    .append(COLUMN_MARK_TEXT).append(" LIKE ? )");
            String pattern = "%" + label + "%";
            String[] sel = TextUtils.isEmpty(bookId) ? new String[]{account, pattern} : new String[]{account, bookId, pattern};
            tags = queryTags(buffer.toString(), sel, COLUMN_BOOK_ID + ", " + COLUMN_BEGIN_INDEX + " ASC", false);
        }
        return tags;
    }

    /**
     * Returns up to limit summary tags that have a non-null labels value, newest modification
     * first, or null when nothing matches.
     */
    public static BookTag[] queryLabeledPage(String account, String bookId, int limit) {
        BookTag[] tags = null;
        if (!TextUtils.isEmpty(account)) {
            StringBuffer buffer = new StringBuffer(20);
            buffer.append(COLUMN_ACCOUNT).append(" = ?");
            if (!TextUtils.isEmpty(bookId)) {
                buffer.append(" and ").append(COLUMN_BOOK_ID).append(" = ?");
            }
            appendExcludeDeleted(buffer);
            buffer.append(" and ").append(COLUMN_LABELS).append(" IS NOT NULL ");
            String[] sel = TextUtils.isEmpty(bookId) ? new String[]{account} : new String[]{account, bookId};
            Cursor cursor = null;
            try {
                // SQLite reads "offset, count", so limit 20 gives "0, 20", the first twenty rows;
                // in SQLite a negative count means no limit.
                String lim = 0 + ", " + limit;
                cursor = DatabaseHelper.getInstance().query(BookNoteTable.TABLE_NAME, summaryColumns, buffer.toString(), sel, COLUMN_MODIFY_TIME + " DESC", lim);
                if (cursor != null && cursor.getCount() > 0) {
                    tags = new BookTag[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        tags[i] = readTag(cursor, true);
                        ++i;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return tags;
    }

    /**
     * Deletes one account's rows whose service ids are listed. The ids are inlined as numbers and
     * only the account is bound. The result is false on -1 or any exception, and true otherwise.
     */
    public static boolean deleteByServiceIds(String account, List<Long> serviceIds) {
        boolean result = true;
        StringBuilder sb = new StringBuilder();
        for (Long id : serviceIds) {
            // Example: ids {5, 7} build "5,7," here, which becomes "5,7" once the trailing comma
            // is removed below.
            sb.append(id);
            sb.append(",");
        }
        // This removes the trailing comma. An empty list leaves nothing to remove and gives an
        // empty IN list, which matches no row.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(BookNoteTable.COLUMN_ACCOUNT).append(" = ? and ")
                .append(BookNoteTable.COLUMN_SERVICE_ID).append(" in ( ")
                .append(sb.toString()).append(" )");
        String[] sel = new String[]{account};
        try {
            long deleteResult = DatabaseHelper.getInstance().delete(BookNoteTable.TABLE_NAME, sqlBuilder.toString(), sel);
            result = deleteResult == -1 ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Upserts tags keyed by client_id in two passes: INSERT OR IGNORE adds unknown client ids,
     * then UPDATE overwrites every row with a listed client id. Returns false for an empty
     * account, an empty or null list, or a failed update pass.
     */
    public static boolean saveTags(String account, List<BookTag> tags) {
        boolean result = true;
        if (!TextUtils.isEmpty(account) && tags != null && tags.size() != 0) {
            StringBuilder builder = new StringBuilder();
            // Thirty columns; binding index n below fills the nth column here, so client_id is 27
            // and the paragraph ids are 29 and 30.
            builder.append(" INSERT OR IGNORE INTO ").append(BookNoteTable.TABLE_NAME).append(" (")
                    .append(BookNoteTable.COLUMN_ACCOUNT).append(",")
                    .append(BookNoteTable.COLUMN_BOOK_ID).append(",")
                    .append(BookNoteTable.COLUMN_SELETED_TEXT).append(",")
                    .append(BookNoteTable.COLUMN_BEGIN_CHAPTERID).append(",")
                    .append(BookNoteTable.COLUMN_BEGIN_INDEX).append(",")
                    .append(BookNoteTable.COLUMN_BEGIN_PARAGRAPH_INDEX).append(",")
                    .append(BookNoteTable.COLUMN_BEGIN_WORD_INDEX).append(",")
                    .append(BookNoteTable.COLUMN_END_CHAPTERID).append(",")
                    .append(BookNoteTable.COLUMN_END_INDEX).append(",")
                    .append(BookNoteTable.COLUMN_END_PARAGRAPH_INDEX).append(",")
                    .append(BookNoteTable.COLUMN_END_WORD_INDEX).append(",")
                    .append(BookNoteTable.COLUMN_LABELS).append(",")
                    .append(BookNoteTable.COLUMN_MARK_TEXT).append(",")
                    .append(BookNoteTable.COLUMN_BEGIN_SCALE).append(",")
                    .append(BookNoteTable.COLUMN_CREATE_TIME).append(",")
                    .append(BookNoteTable.COLUMN_MODIFY_TIME).append(",")
                    .append(BookNoteTable.COLUMN_TEMP_VERSION).append(",")
                    .append(BookNoteTable.COLUMN_CACHE_ID).append(",")
                    .append(BookNoteTable.COLUMN_LOCAL_PATH).append(",")
                    .append(BookNoteTable.COLUMN_NEED_UPDATE).append(",")
                    .append(BookNoteTable.COLUMN_BOOK_TITLE).append(",")
                    .append(BookNoteTable.COLUMN_CHAPTER_NAME).append(",")
                    .append(BookNoteTable.COLUMN_BOOK_AUTHOR).append(",")
                    .append(BookNoteTable.COLUMN_NOTE_TYPE).append(",")
                    .append(BookNoteTable.COLUMN_ACTION).append(",")
                    .append(BookNoteTable.COLUMN_SERVICE_ID).append(",")
                    .append(BookNoteTable.COLUMN_CLIENT_ID).append(",")
                    .append(BookNoteTable.COLUMN_RESERVED).append(",")
                    .append(BookNoteTable.COLUMN_BEGIN_PARAGRAPH_ID).append(",")
                    .append(BookNoteTable.COLUMN_END_PARAGRAPH_ID)
                    .append(")")
                    .append(" VALUES(")
                    .append("?,?,?,?,?,")
                    .append("?,?,?,?,?,")
                    .append("?,?,?,?,?,")
                    .append("?,?,?,?,?,")
                    .append("?,?,?,?,?,")
                    .append("?,?,?,?,?")
                    .append(");");
            // Both statements are compiled on the same writable database, and the transaction
            // started below covers both passes.
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(builder.toString());
            try {
                // The transaction opened here is ended only in the update pass's finally block, so
                // the inserts commit or roll back together with the updates.
                db.beginTransaction();
                for (BookTag tag : tags) {
                    bindStringOrNull(statement, 1, account);
                    bindStringOrNull(statement, 2, tag.bookId);
                    bindStringOrNull(statement, 3, tag.selectText);
                    bindStringOrNull(statement, 4, tag.beginChapterId);
                    statement.bindLong(5, tag.beginChapterIndex);
                    statement.bindLong(6, tag.beginParagraph);
                    statement.bindLong(7, tag.beginWord);
                    bindStringOrNull(statement, 8, tag.endChapterId);
                    statement.bindLong(9, tag.endChapterIndex);
                    statement.bindLong(10, tag.endParagraph);
                    statement.bindLong(11, tag.endWord);
                    // Labels are stored through joinLabels, the same call buildValues uses, so
                    // both write paths share one format.
                    bindStringOrNull(statement, 12, tag.joinLabels());
                    bindStringOrNull(statement, 13, tag.markText);
                    statement.bindDouble(14, tag.scale);
                    statement.bindLong(15, tag.createTime);
                    statement.bindLong(16, tag.modificationTime);
                    statement.bindLong(17, tag.version);
                    bindStringOrNull(statement, 18, tag.cacheKey);
                    bindStringOrNull(statement, 19, tag.localPath);
                    statement.bindLong(20, tag.needUpdate ? 1 : 0);
                    bindStringOrNull(statement, 21, tag.beginTitle);
                    bindStringOrNull(statement, 22, tag.endTitle);
                    bindStringOrNull(statement, 23, tag.ownerId);
                    statement.bindLong(24, tag.type);
                    statement.bindLong(25, tag.action);
                    // Unlike buildValues, this binds actionTime to service_id even when it is 0 or
                    // negative.
                    statement.bindLong(26, tag.actionTime);
                    bindStringOrNull(statement, 27, tag.clientId);
                    statement.bindLong(28, tag.visible ? 1 : 0);
                    bindStringOrNull(statement, 29, tag.remark);
                    bindStringOrNull(statement, 30, tag.summary);
                    // With OR IGNORE, a tag whose client id already exists is skipped here and
                    // then refreshed by the update pass. A null client id is always inserted,
                    // because UNIQUE treats NULLs as distinct.
                    statement.execute();
                }
            } catch (Exception e) {

            } finally {
                // An exception in the insert loop is caught above without changing result, and the
                // update pass still runs after the statement is closed.
                if (statement != null) {
                    statement.close();
                }
            }
            // Sets every column except account and client_id. An existing row therefore keeps its
            // stored account, and client_id stays the lookup key.
            StringBuilder updateBuilder = new StringBuilder();
            updateBuilder.append(" UPDATE ").append(BookNoteTable.TABLE_NAME).append(" SET ")
                    .append(BookNoteTable.COLUMN_BOOK_ID).append("=?,")
                    .append(BookNoteTable.COLUMN_SELETED_TEXT).append("=?,")
                    .append(BookNoteTable.COLUMN_BEGIN_CHAPTERID).append("=?,")
                    .append(BookNoteTable.COLUMN_BEGIN_INDEX).append("=?,")
                    .append(BookNoteTable.COLUMN_BEGIN_PARAGRAPH_INDEX).append("=?,")
                    .append(BookNoteTable.COLUMN_BEGIN_WORD_INDEX).append("=?,")
                    .append(BookNoteTable.COLUMN_END_CHAPTERID).append("=?,")
                    .append(BookNoteTable.COLUMN_END_INDEX).append("=?,")
                    .append(BookNoteTable.COLUMN_END_PARAGRAPH_INDEX).append("=?,")
                    .append(BookNoteTable.COLUMN_END_WORD_INDEX).append("=?,")
                    .append(BookNoteTable.COLUMN_LABELS).append("=?,")
                    .append(BookNoteTable.COLUMN_MARK_TEXT).append("=?,")
                    .append(BookNoteTable.COLUMN_BEGIN_SCALE).append("=?,")
                    .append(BookNoteTable.COLUMN_CREATE_TIME).append("=?,")
                    .append(BookNoteTable.COLUMN_MODIFY_TIME).append("=?,")
                    .append(BookNoteTable.COLUMN_TEMP_VERSION).append("=?,")
                    .append(BookNoteTable.COLUMN_CACHE_ID).append("=?,")
                    .append(BookNoteTable.COLUMN_LOCAL_PATH).append("=?,")
                    .append(BookNoteTable.COLUMN_NEED_UPDATE).append("=?,")
                    .append(BookNoteTable.COLUMN_BOOK_TITLE).append("=?,")
                    .append(BookNoteTable.COLUMN_CHAPTER_NAME).append("=?,")
                    .append(BookNoteTable.COLUMN_BOOK_AUTHOR).append("=?,")
                    .append(BookNoteTable.COLUMN_NOTE_TYPE).append("=?,")
                    .append(BookNoteTable.COLUMN_ACTION).append("=?,")
                    .append(BookNoteTable.COLUMN_SERVICE_ID).append("=?,")
                    .append(BookNoteTable.COLUMN_RESERVED).append("=?,")
                    .append(BookNoteTable.COLUMN_BEGIN_PARAGRAPH_ID).append("=?,")
                    .append(BookNoteTable.COLUMN_END_PARAGRAPH_ID).append("=?")
                    .append(" WHERE ")
                    .append(BookNoteTable.COLUMN_CLIENT_ID).append("=?");
            // Twenty-nine placeholders: twenty-eight values in SET order, then the client id for
            // the WHERE clause.
            SQLiteStatement updateStatement = db.compileStatement(updateBuilder.toString());
            try {
                for (BookTag tag : tags) {
                    bindStringOrNull(updateStatement, 1, tag.bookId);
                    bindStringOrNull(updateStatement, 2, tag.selectText);
                    bindStringOrNull(updateStatement, 3, tag.beginChapterId);
                    updateStatement.bindLong(4, tag.beginChapterIndex);
                    updateStatement.bindLong(5, tag.beginParagraph);
                    updateStatement.bindLong(6, tag.beginWord);
                    bindStringOrNull(updateStatement, 7, tag.endChapterId);
                    updateStatement.bindLong(8, tag.endChapterIndex);
                    updateStatement.bindLong(9, tag.endParagraph);
                    updateStatement.bindLong(10, tag.endWord);

                    bindStringOrNull(updateStatement, 11, tag.joinLabels());
                    bindStringOrNull(updateStatement, 12, tag.markText);
                    updateStatement.bindDouble(13, tag.scale);
                    updateStatement.bindLong(14, tag.createTime);
                    updateStatement.bindLong(15, tag.modificationTime);
                    updateStatement.bindLong(16, tag.version);

                    bindStringOrNull(updateStatement, 17, tag.cacheKey);
                    bindStringOrNull(updateStatement, 18, tag.localPath);
                    updateStatement.bindLong(19, tag.needUpdate ? 1 : 0);
                    bindStringOrNull(updateStatement, 20, tag.beginTitle);
                    bindStringOrNull(updateStatement, 21, tag.endTitle);
                    bindStringOrNull(updateStatement, 22, tag.ownerId);
                    updateStatement.bindLong(23, tag.type);

                    updateStatement.bindLong(24, tag.action);
                    updateStatement.bindLong(25, tag.actionTime);
                    updateStatement.bindLong(26, tag.visible ? 1 : 0);
                    bindStringOrNull(updateStatement, 27, tag.remark);
                    bindStringOrNull(updateStatement, 28, tag.summary);


                    // Binds the WHERE key. A null client id matches no row, since "= NULL" is
                    // never true in SQL, so such tags are only ever inserted.
                    bindStringOrNull(updateStatement, 29, tag.clientId);
                    updateStatement.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "saveTags异常: " + e.getMessage());
                // A false result skips setTransactionSuccessful, so endTransaction rolls back the
                // inserted rows along with the updates.
                result = false;
            } finally {
                if (updateStatement != null) {
                    updateStatement.close();
                }
                // The commit runs in finally, after both loops, unless the update loop threw.
                if (result) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
        } else {
            // An empty account, a null list or an empty list reaches here without opening the
            // database.
            result = false;
        }
        return result;
    }

    /**
     * Maps a tag to row values for insertTag and updateTag. The bookId argument replaces
     * tag.bookId, and a null selectText becomes "" to meet its NOT NULL column. The id column is
     * never set, so inserts get an autoincrement id and updates keep theirs.
     */
    private static ContentValues buildValues(String account, String bookId, BookTag tag) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCOUNT, account);
        values.put(COLUMN_BOOK_ID, bookId);
        values.put(COLUMN_SELETED_TEXT, tag.selectText == null ? "" : tag.selectText);
        values.put(COLUMN_BEGIN_CHAPTERID, tag.beginChapterId);
        values.put(COLUMN_BEGIN_INDEX, tag.beginChapterIndex);
        values.put(COLUMN_BEGIN_PARAGRAPH_INDEX, tag.beginParagraph);
        values.put(COLUMN_BEGIN_WORD_INDEX, tag.beginWord);
        values.put(COLUMN_END_CHAPTERID, tag.endChapterId);
        values.put(COLUMN_END_INDEX, tag.endChapterIndex);
        values.put(COLUMN_END_PARAGRAPH_INDEX, tag.endParagraph);
        values.put(COLUMN_END_WORD_INDEX, tag.endWord);
        values.put(COLUMN_LABELS, tag.joinLabels());
        values.put(COLUMN_MARK_TEXT, tag.markText);
        values.put(COLUMN_BEGIN_SCALE, tag.scale);
        values.put(COLUMN_CREATE_TIME, tag.createTime);
        values.put(COLUMN_MODIFY_TIME, tag.modificationTime);
        values.put(COLUMN_TEMP_VERSION, tag.version);
        values.put(COLUMN_CACHE_ID, tag.cacheKey);
        values.put(COLUMN_LOCAL_PATH, tag.localPath);
        values.put(COLUMN_NEED_UPDATE, tag.needUpdate ? 1 : 0);
        values.put(COLUMN_BOOK_TITLE, tag.beginTitle);
        values.put(COLUMN_CHAPTER_NAME, tag.endTitle);
        values.put(COLUMN_BOOK_AUTHOR, tag.ownerId);
        values.put(COLUMN_NOTE_TYPE, tag.type);
        values.put(COLUMN_ACTION, tag.action);
        // When actionTime is 0 or less the key is left out: an insert then stores NULL, and an
        // update keeps the stored service id.
        if (tag.actionTime > 0) {
            values.put(COLUMN_SERVICE_ID, tag.actionTime);
        }
        values.put(COLUMN_CLIENT_ID, tag.clientId);
        values.put(COLUMN_RESERVED, tag.visible ? 1 : 0);
        values.put(COLUMN_BEGIN_PARAGRAPH_ID, tag.remark);
        values.put(COLUMN_END_PARAGRAPH_ID, tag.summary);
        return values;
    }

    /**
     * Builds a tag from the current cursor row. When quickQuery is true the indexes follow
     * summaryColumns; otherwise they follow allColumns. The caller must have queried with the
     * matching array.
     */
    private static BookTag readTag(Cursor cursor, boolean quickQuery) {
        BookTag tag = new BookTag();
        if (quickQuery) {
            tag.tagId = cursor.getInt(0);
            tag.bookId = cursor.getString(1);
            tag.beginChapterId = cursor.getString(2);
            tag.setLabels(cursor.getString(3));
            tag.createTime = cursor.getLong(4);
            tag.modificationTime = cursor.getLong(5);
            tag.cacheKey = cursor.getString(6);
            tag.localPath = cursor.getString(7);
            tag.beginTitle = cursor.getString(8);
            tag.endTitle = cursor.getString(9);
            // Only a stored 1 counts as true; 0 or NULL, which getInt reads as 0, give false.
            tag.needUpdate = cursor.getInt(10) == 1 ? true : false;
            tag.ownerId = cursor.getString(11);
        } else {
            tag.tagId = cursor.getInt(0);
            // Index 1 holds the account and is skipped, because BookTag receives no account here.
            tag.bookId = cursor.getString(2);
            tag.selectText = cursor.getString(3);
            tag.beginChapterId = cursor.getString(4);
            tag.beginChapterIndex = cursor.getInt(5);
            tag.beginParagraph = cursor.getInt(6);
            tag.beginWord = cursor.getInt(7);
            tag.endChapterId = cursor.getString(8);
            tag.endChapterIndex = cursor.getInt(9);
            tag.endParagraph = cursor.getInt(10);
            tag.endWord = cursor.getInt(11);
            tag.setLabels(cursor.getString(12));
            tag.markText = cursor.getString(13);
            tag.scale = cursor.getFloat(14);
            tag.createTime = cursor.getLong(15);
            tag.modificationTime = cursor.getLong(16);
            tag.version = cursor.getLong(17);
            tag.cacheKey = cursor.getString(18);
            tag.localPath = cursor.getString(19);
            tag.needUpdate = cursor.getInt(20) == 1 ? true : false;
            tag.beginTitle = cursor.getString(21);
            tag.endTitle = cursor.getString(22);
            tag.ownerId = cursor.getString(23);
            tag.type = cursor.getInt(24);
            tag.action = cursor.getInt(25);
            tag.actionTime = cursor.getLong(26);
            tag.clientId = cursor.getString(27);
            tag.visible = cursor.getInt(28) == 1 ? true : false;
            tag.remark = cursor.getString(29);
            tag.summary = cursor.getString(30);
        }
        return tag;
    }

    /**
     * Android's bindString rejects null, so null values go through bindNull and become SQL NULL.
     */
    private static void bindStringOrNull(SQLiteStatement sqliteStatement, int index, String value) {
        if (value == null) {
            sqliteStatement.bindNull(index);
        } else {
            sqliteStatement.bindString(index, value);
        }
    }

    /**
     * The clause starts with " and ", so the caller's selection must already hold at least one
     * condition; every shown caller has the account test first.
     */
    static void appendExcludeDeleted(StringBuffer sb) {
        sb.append(" and ").append(COLUMN_ACTION).append(" <> ").append(2);
    }

    /**
     * Keeps rows whose action is not 2 and whose unprocessed flag is exactly 0; a NULL flag fails
     * "= 0" in SQL and is dropped too.
     */
    static void appendProcessableFilter(StringBuffer sb) {
        sb.append(" and ( ").append(COLUMN_ACTION).append(" <> ").append(2)
                .append(" and ").append(COLUMN_RESERVED).append(" = 0 )");
    }
}
