/*
 * Process-wide singleton that renders share-card covers for book tags from a template and saves
 * them as JPEG files. When a save succeeds, it records the new key and path on the tag and passes
 * them to TagQueries. getScaledCover either renders anew, when isCacheEnabled says so, or decodes
 * the saved file, then keeps the bitmap in a memory LruCache under cacheKey or cacheKey_WxH.
 * getCachedBitmap looks up the same keys. On API 11 and above, bitmaps that the LruCache drops
 * move into a 16-entry soft-reference map; otherwise they are recycled.
 */
package com.netease.snailread.book.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapUtils;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.QuoteShareCard;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.ImageUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class BitmapCache {
    private static BitmapCache instance;
    /**
     * Sized in kilobytes, matching BitmapLruCache.sizeOf.
     */
    private LruCache<String, Bitmap> cache;
    // 从 LruCache 中移出的 bitmap, 以软引用保存
    LinkedHashMap<String, SoftReference<Bitmap>> softCache = null;

    @TargetApi(11)
    public static boolean isHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private BitmapCache() {
        cache = null;
        if (isHoneycombOrAbove()) {
            softCache = new SoftReferenceMap(this, 16, .75f, true);
        }

        int maxMemory = (int) (Runtime.getRuntime().maxMemory() >> 10);
        // maxMemory is in KB; above 200 KB the cache gets a twelfth, otherwise a sixteenth. For
        // example, a 64 MB heap is 65536 KB and gives 5461 KB.
        int cacheSize = maxMemory > 200 ? maxMemory / 12 : maxMemory / 16;
        cache = new BitmapLruCache(this, cacheSize);
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    private Context getContext() {
        return AppContext.getContext();
    }

    /**
     * True means render again: when the tag lacks a key or path, or the cover file for its id is
     * gone. Otherwise the tag's needUpdate flag decides.
     */
    public boolean isCacheEnabled(BookTag tag, int version) {
        if (tag != null && tag.cacheKey != null && tag.localPath != null) {
            if (!hasCoverFile(tag.tagId)) {
                return true;
            }

            return tag.needUpdate;
        }

        return true;
    }

    /**
     * Renders at JPEG quality 100 with readyFile true and does not put the result in the memory
     * cache; null when the tag is absent or resId is not positive.
     */
    public Bitmap getCover(long id, int resId) {
        Bitmap bitmap = null;
        BookTag tag = TagQueries.findTagById(id);
        if (tag != null && resId > 0) {
            bitmap = createCover(tag, resId, true, 100);
        }

        return bitmap;
    }

    /**
     * The key uses tagId as its update flag, and the file goes to the temp path; the bitmap is
     * returned whether or not the save succeeds.
     */
    public Bitmap saveCover(QuoteShareCard card, long tagId, int resId) {
        String cardKey = buildCoverKey(card, resId, tagId);
        Bitmap bitmap = renderCover(getContext(), card, resId, tagId);
        String fileName = CacheManager.getDefaultTempPath() + cardKey + ".jpg";
        BitmapUtils.saveBitmapQuality(bitmap, fileName, Bitmap.CompressFormat.JPEG, getContext(),
                90);

        return bitmap;
    }

    public Bitmap getScaledCover(long id, int resId, int reqWidth, int reqHeight) {
        Bitmap bm = null;
        BookTag tag = TagQueries.findTagById(id);
        if (tag != null && resId > 0) {
            if (isCacheEnabled(tag, resId)) {
                Bitmap bmSource = createCover(tag, resId, false, 80);
                if (reqWidth > 0 && reqHeight > 0) {
                    try {
                        bm = ImageUtil.scaleDown(bmSource, reqWidth, reqHeight);
                    } finally {
                        if (bmSource != null) {
                            bmSource.recycle();
                        }
                    }
                } else {
                    bm = bmSource;
                }
            } else {
                bm = ImageUtil.decodeSampled(tag.localPath, reqWidth, reqHeight, 2);
            }

            if (bm != null) {
                if (reqWidth > 0 && reqHeight > 0) {
                    // For example, cacheKey "k1" at 200x300 gives "k1_200x300", the same key
                    // getCachedBitmap builds.
                    String cacheKey = tag.cacheKey + "_" + reqWidth + "x" + reqHeight;
                    cache.put(cacheKey, bm);
                } else {
                    String cacheKey = tag.cacheKey;
                    cache.put(cacheKey, bm);
                }
            }

            return bm;
        }

        return bm;
    }

    /**
     * Tries the LruCache first, then the soft map, whose reference may already be cleared. Returns
     * null when the tag lacks a key or path, or when neither holds the bitmap.
     */
    public Bitmap getCachedBitmap(BookTag tag, int reqWidth, int reqHeight) {
        if (tag != null && tag.cacheKey != null && tag.localPath != null) {
            Bitmap bitmap;
            String cacheKey;
            if (reqWidth > 0 && reqHeight > 0) {
                cacheKey = tag.cacheKey + "_" + reqWidth + "x" + reqHeight;
            } else {
                cacheKey = tag.cacheKey;
            }

            bitmap = cache.get(cacheKey);
            if (bitmap == null && softCache != null) {
                SoftReference<Bitmap> sbitmap = softCache.get(cacheKey);
                if (sbitmap != null) {
                    bitmap = sbitmap.get();
                }
            }

            if (bitmap != null) {
                return bitmap;
            }
        }

        return null;
    }

    public boolean hasCoverFile(long tagId) {
        File file = getCoverFile(tagId);
        return file != null && file.exists();
    }

    /**
     * Returns a File for localPath without checking that it exists; null when the tag is absent or
     * lacks a key or path.
     */
    public File getCoverFile(long tagId) {
        File file = null;

        BookTag tag = TagQueries.findTagById(tagId);
        if (tag != null && tag.cacheKey != null && tag.localPath != null) {

            try {

                file = new File(tag.localPath);
            } catch (Exception ex) {
            }
        }

        return file;
    }

    /**
     * Joins the card's book id, name, author and chapter title, resId and updateFlag with ";" and
     * digests the result, so any change to these gives a new file name.
     */
    private String buildCoverKey(QuoteShareCard card, int resId, long updateFlag) {
        StringBuilder builder = new StringBuilder();
        builder.append(card.getBookId()).append(";").append(card.getBookName()).append(";").append(card.getAuthor()).append(";").append(card.getChapterTitle()).append(";").append(resId).append(";").append(updateFlag);
        return CryptoUtils2.digest(builder.toString());
    }

    private Bitmap createCover(BookTag tag, int resId, boolean readyFile, int quality) {
        Bitmap bitmap = null;
        if (tag != null && resId >= 1) {
            QuoteShareCard card = QuoteShareCard.fromBookTag(tag, readyFile);
            String cardKey = buildCoverKey(card, resId, tag.version);

            bitmap = renderCover(getContext(), card, resId, tag.version);
            // The file name is the digest key plus ".jpg" under the thumbnail path; the tag is
            // updated only if the save succeeds, but the bitmap is returned either way.
            String fileName = CacheManager.getThumbPath() + cardKey + ".jpg";
            if (BitmapUtils.saveBitmapQuality(bitmap, fileName, Bitmap.CompressFormat.JPEG, getContext(),
                    quality)) {
                tag.cacheKey = cardKey;
                tag.localPath = fileName;
                TagQueries.updateTagNote(tag.tagId, cardKey, fileName);
            }
        }
        return bitmap;
    }

    private Bitmap renderCover(Context context, QuoteShareCard card, int resId, long updateFlag) {
        TemplateBitmapCreator templateCreator = new TemplateBitmapCreator(context, updateFlag);
        return templateCreator.createBitmap(card, resId);
    }
}
