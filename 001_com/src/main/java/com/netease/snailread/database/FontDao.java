/*
 * Stores downloadable font records in a SQLite table named Font, one row per font_id, and converts
 * between rows and FontInfo objects. createTable must have run on the database before any other
 * method, since the rest reach that table through the DatabaseHelper singleton. Writes pass
 * through toContentValues and reads through fromCursor, which mirror each other column for column,
 * with the boolean flags kept as 1 or 0 integers. The static columns array fixes which columns
 * both queries fetch.
 */
package com.netease.snailread.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.netease.snailread.font.FontInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class FontDao {

    /**
     * Projection shared by both queries; fromCursor looks up each of these names, so a column
     * dropped here makes getColumnIndex return -1 and the read in fromCursor fails.
     */
    static String[] columns = {"font_id", "font_title", "font_downloaded", "font_size", "font_url",
            "font_sample_url", "font_folder", "default_use"};

    /**
     * The UNIQUE constraint on font_id allows one row per font, so inserting an id that is already
     * stored violates the constraint and updateFont is the path for a known font. The
     * autoincrement _ID is a separate key that no method here reads.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer(50);
        sb.append(" CREATE TABLE ").append("Font").append(" ( ")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("font_id").append(" INTEGER,")
                .append("font_title").append(" TEXT,")
                .append("font_downloaded").append(" INTEGER,")
                .append("font_size").append(" INTEGER,")
                .append("font_url").append(" TEXT,")
                .append("font_sample_url").append(" TEXT,")
                .append("font_folder").append(" TEXT,")
                .append("default_use").append(" INTEGER,")
                .append(" UNIQUE (")
                .append("font_id")
                .append(" )")
                .append(" ) ");
        db.execSQL(sb.toString());
    }

    /**
     * Reports true unless the helper returns -1 for the insert.
     */
    public static boolean insertFont(FontInfo font) {
        ContentValues contentValues = toContentValues(font);
        return -1 != DatabaseHelper.getInstance().insert("Font", contentValues);
    }

    public static boolean updateFont(FontInfo font) {
        ContentValues contentValues = toContentValues(font);
        // Matches on font_id, and every column, font_id included, is rewritten from the object.
        String selection = "font_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(font.getId())};
        return -1 != DatabaseHelper.getInstance().update("Font", contentValues, selection, selectionArgs);
    }

    /**
     * Changes only font_downloaded and leaves the rest of the row as it was; the flag is stored as
     * 1 for true and 0 for false.
     */
    public static boolean updateDownloaded(long fontId, boolean isDownloaded) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("font_downloaded", isDownloaded ? 1 : 0);
        String selection = "font_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(fontId)};
        return -1 != DatabaseHelper.getInstance().update("Font", contentValues, selection, selectionArgs);
    }

    /**
     * Returns null, not an empty map, when the cursor is null or has no rows, so callers must
     * check. The LinkedHashMap keeps the font_id ascending order of the query, and the UNIQUE
     * constraint means no key overwrites another. The finally block closes the cursor even if
     * fromCursor throws.
     */
    public static Map<Long, FontInfo> queryAll() {
        Map<Long, FontInfo> fontMap = null;
        Cursor cursor = DatabaseHelper.getInstance().query("Font", columns, null, null, "font_id ASC");
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    fontMap = new LinkedHashMap<>();
                    while (cursor.moveToNext()) {
                        FontInfo font = fromCursor(cursor);
                        fontMap.put(font.getId(), font);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fontMap;
    }

    public static FontInfo queryById(long fontId) {
        FontInfo result = null;
        String selection = "font_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(fontId)};
        Cursor cursor = DatabaseHelper.getInstance().query("Font", columns, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                // Because font_id is unique, at most one row matches and only the first is read.
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    result = fromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static boolean deleteById(long fontId) {
        String selection = "font_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(fontId)};
        return -1 != DatabaseHelper.getInstance().delete("Font", selection, selectionArgs);
    }

    private static ContentValues toContentValues(FontInfo font) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("font_id", font.getId());
        contentValues.put("font_title", font.getName());
        // The columns are INTEGER, so booleans are stored as 1 or 0.
        contentValues.put("font_downloaded", font.isDownloaded() ? 1 : 0);
        contentValues.put("font_size", font.getSize());
        contentValues.put("font_url", font.getZipUrl());
        contentValues.put("font_sample_url", font.getImageUrl());
        contentValues.put("font_folder", font.getPath());
        contentValues.put("default_use", font.isDefault() ? 1 : 0);
        return contentValues;
    }

    private static FontInfo fromCursor(Cursor cursor) {
        FontInfo font = new FontInfo();
        font.setId(cursor.getLong(cursor.getColumnIndex("font_id")));
        font.setName(cursor.getString(cursor.getColumnIndex("font_title")));
        // Only a stored 1 reads as true; 0 or any other number yields false.
        font.setDownloaded(1 == cursor.getInt(cursor.getColumnIndex("font_downloaded")));
        font.setSize(cursor.getLong(cursor.getColumnIndex("font_size")));
        font.setZipUrl(cursor.getString(cursor.getColumnIndex("font_url")));
        font.setImageUrl(cursor.getString(cursor.getColumnIndex("font_sample_url")));
        font.setPath(cursor.getString(cursor.getColumnIndex("font_folder")));
        font.setDefault(1 == cursor.getInt(cursor.getColumnIndex("default_use")));
        return font;
    }
}
