package com.netease.snailread.book.cache2;

import android.content.Context;
import android.util.TypedValue;

import com.netease.http.cache.CacheManager;

import java.io.File;
import java.util.UUID;

/**
 * Small book helpers: unit conversion for the note templates and views, ids for things made on
 * the device before the server knows them, and whether a chapter's file is in the cache.
 */
public class BookUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A local id for a book (or book tag) that has none from the server yet.
     */
    public static String generateBookId() {
        return "local_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The client-side id of a note or mark, by which the server's answer is matched to it.
     */
    public static String generateClientId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * True when the chapter's container file has been downloaded and is not empty.
     */
    public static boolean isChapterCached(String bookId, String chapterId) {
        String path = CacheManager.getBookContainerFile(bookId, chapterId);
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
