/*
 * Caches how many pages a book chapter has under a given reader style, in a PageCount table whose
 * rows are found by book id, chapter id and the style serialized as JSON in page_config. Lookups
 * build their WHERE clause with buildSelection and the matching arguments with buildArgs or
 * buildArgsForBook, whose orders must agree. savePageCount looks up first through queryPageCount
 * and then updates or inserts, so a repeated save for a stored key updates that row. Reads return
 * ReadingState objects that hold only book, chapter and page count.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.netease.commonreader.layout.ReaderStyle;
import com.netease.commonreader.layout.ReadingState;

import java.util.ArrayList;
import java.util.List;

public class PageCountDao {

    static String[] columns = {"book_id", "chapter_id", "page_count", "page_config"};

    public static void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer(50);
        // No unique constraint covers book, chapter and style; savePageCount's query-then-write
        // keeps those combinations apart.
        sb.append(" CREATE TABLE ").append("PageCount").append(" ( ")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("book_id").append(" TEXT,")
                .append("chapter_id").append(" TEXT,")
                .append("page_count").append(" INTEGER,")
                .append("page_config").append(" TEXT")
                .append(" ) ");

        db.execSQL(sb.toString());
    }

    private static String buildFullSelection() {
        return buildSelection(true);
    }

    /**
     * With containsChapter true the clause is "book_id = ? and chapter_id = ? and page_config = ?
     * " and takes three arguments in that order; with false the chapter part is left out and two
     * arguments are needed.
     */
    private static String buildSelection(boolean containsChapter) {
        StringBuilder sb = new StringBuilder();
        sb.append("book_id")
                .append(" = ? and ");
        if (containsChapter) {
            sb.append("chapter_id").append(" = ? and ");
        }
        sb.append("page_config").append(" = ? ");
        return sb.toString();
    }

    private static String[] buildArgs(ReadingState readProgress) {
        ReaderStyle style = readProgress.getStyle();
        String styleValue = null;
        if (null != style) {
            styleValue = style.toJson();
        }
        String bookId = readProgress.getBookId();
        String chapterId = readProgress.getChapterId();
        // A missing style or a null JSON string is matched as an empty string, which is what
        // toContentValues stores for a null style.
        return new String[]{bookId, chapterId, (null == styleValue ? "" : styleValue)};
    }

    private static String[] buildArgsForBook(String bookId, ReaderStyle style) {
        // The style must be non-null; queryByBook checks this before calling.
        String styleJson = style.toJson();
        return new String[]{bookId, (null == styleJson ? "" : styleJson)};
    }

    public static ReadingState queryPageCount(ReadingState progress) {
        ReadingState result = null;
        // Without a style there is no page_config to match, so the lookup is skipped and null is
        // returned.
        if (null != progress && progress.getStyle() != null) {
            String selection = buildFullSelection();
            String[] selectionArgs = buildArgs(progress);
            Cursor cursor = DatabaseHelper.getInstance().query("PageCount", columns, selection.toString(),
                    selectionArgs, null);
            try {
                if (cursor != null) {
                    // Only the first matching row is read.
                    if (cursor.getCount() > 0 && cursor.moveToNext()) {
                        result = fromCursor(cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Looks for a stored row first. If one is found, it is updated with the new count;
     * otherwise a new row is inserted. With a null style the lookup returns null, so an insert
     * follows.
     */
    public static boolean savePageCount(ReadingState progress) {
        boolean result = false;
        if (progress != null) {
            // The lookup is by book, chapter and style, so a row stored for a different style
            // leads to a new insert.
            ReadingState old = queryPageCount(progress);
            if (old != null) {
                old.setPageCount(progress.getPageCount());
                // The update writes the values from progress to the matched row.
                result = updatePageCount(progress);
            } else {
                ContentValues contentValues = toContentValues(progress);
                if (-1 != DatabaseHelper.getInstance().insert("PageCount", contentValues)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean updatePageCount(ReadingState progress) {
        boolean result = false;
        // Returns true only when at least one row changed; a null style returns false without
        // touching the table.
        if (null != progress && progress.getStyle() != null) {
            String selection = buildFullSelection();
            String[] selectionArgs = buildArgs(progress);
            ContentValues contentValues = toContentValues(progress);
            long ret = DatabaseHelper.getInstance().update("PageCount", contentValues, selection, selectionArgs);
            if (ret > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * bookName is matched against book_id. Returns the page counts of every chapter stored for
     * that book under the style, or null when none match or an argument is null.
     */
    public static List<ReadingState> queryByBook(String bookName, ReaderStyle style) {
        List<ReadingState> result = null;
        if (null != bookName && style != null) {
            String selection = buildSelection(false);
            String[] selectionArgs = buildArgsForBook(bookName, style);
            Cursor cursor = DatabaseHelper.getInstance().query("PageCount", columns, selection.toString(),
                    selectionArgs, null);
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        result = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            ReadingState progress = fromCursor(cursor);
                            result.add(progress);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * A null where clause deletes every row.
     */
    public static void clearAll() {
        DatabaseHelper.getInstance().delete("PageCount", null, null);
    }

    /**
     * page_count holds getPageCount(). When the style's JSON is null, page_config is left out and
     * the column stays NULL.
     */
    private static ContentValues toContentValues(ReadingState progress) {
        ContentValues contentValues = new ContentValues();
        if (null != progress) {
            ReaderStyle style = progress.getStyle();
            // Starting from an empty string means a null style is stored as "", the same value
            // buildArgs matches for a null style.
            String json = "";
            if (null != style) {
                json = style.toJson();
            }
            contentValues.put("book_id", progress.getBookId());
            contentValues.put("chapter_id", progress.getChapterId());
            contentValues.put("page_count", progress.getPageCount());
            if (null != json) {
                contentValues.put("page_config", json);
            }

        }
        return contentValues;
    }

    /**
     * page_config is not read back, so the returned state has no style set.
     */
    private static ReadingState fromCursor(Cursor cursor) {
        ReadingState state = new ReadingState();
        String bookId = cursor.getString(cursor.getColumnIndex("book_id"));
        String chapterId = cursor.getString(cursor.getColumnIndex("chapter_id"));
        state.setBookId(bookId);
        state.setChapterId(chapterId);
        state.setPageCount(cursor.getInt(cursor.getColumnIndex("page_count")));
        return state;
    }
}
