/*
 * Reads a book whose chapters are each stored as a password-protected archive in a cache container
 * file. load normalizes the book path and builds the chapter model from the book id. parseChapter
 * opens a chapter's archive, decrypts its password from the user's security key and the chapter's
 * stored cipher and nonce, and parses the first HTML entry into a layout Chapter; a chapter that
 * fails is marked not downloaded and its file is deleted. The image loaders decode pictures from
 * archive entries, remember their dimensions in sizeCache so a later bounds pass can be skipped,
 * and retry up to three times after running out of memory. release closes the book's archive and
 * empties the size cache.
 */
package com.netease.snailread.book.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.netease.commonreader.layout.Chapter;
import com.netease.http.cache.CacheManager;
import com.netease.common.Logger;
import com.netease.snailread.book.archive.ArchiveEntry;
import com.netease.snailread.book.chapter.BookModelBuilder;
import com.netease.snailread.book.html.HtmlParseHandler;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookInfo;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.book.var.SecKeys;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.FileUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EpubParser extends BaseBookSource {
    /**
     * Image width and height keyed by archive entry path; written by decodeChapterImage after any
     * decode that reports a positive size, read by fillSizeFromCache and cleared by release.
     */
    private Map<String, Point> sizeCache = new HashMap<>();
    /**
     * Passed to HtmlParseHandler by parseChapter; it stays null unless setChapterBase is called
     * first.
     */
    private String chapterBase;

    public void setChapterBase(String base) {
        this.chapterBase = base;
    }

    @Override
    protected boolean load() {
        String path = this.bookPath;
        // The extension is stripped only when the dot falls after the last slash:
        // "/books/a.b/c.epub" becomes "/books/a.b/c", while "/books/a.b/c" is left as it is.
        int index = path.lastIndexOf('.');
        if (index != -1 && index > path.lastIndexOf('/') && !path.endsWith("/")) {
            path = path.substring(0, index);
        }

        // If "/books/a.b/c/" exists it becomes both extractDir and the working path; otherwise the
        // original bookPath, extension included, is used.
        path = getExtractDir(path);
        File extract = new File(path);
        if (extract.exists()) {
            this.extractDir = path;
        } else {
            path = this.bookPath;
        }

        if (!TextUtils.isEmpty(path)) {
            // A single trailing slash is dropped, so extractDir keeps its slash and bookPath does
            // not.
            index = path.lastIndexOf("/");
            if (index != -1 && index == path.length() - 1) {
                path = path.substring(0, index);
            }
        }

        this.bookPath = path;
        BookModelBuilder builder = new BookModelBuilder();
        // The model comes from bookId, which equals linkPath because resolveHref returns its
        // second argument, not from reading the file; load therefore always reports success.
        this.book = builder.build(this.bookId);
        return true;
    }

    /**
     * The folder a book's files are unpacked into: the book path without its extension, as a
     * directory.
     */
    private static String getExtractDir(String path) {
        // Appends a slash only when it is missing, so "x" and "x/" both give "x/".
        return path.endsWith("/") ? path : path + "/";
    }

    @Override
    public void release() {
        if (bookPath != null) {
            // Closes the archive registered under the normalized path, then nulls bookPath so a
            // second release skips this step.
            if (ArchiveEntry.isOpened(bookPath)) {
                ArchiveEntry.get(bookPath).close(false);
            }
            bookPath = null;
        }

        if (sizeCache != null) {
            sizeCache.clear();
        }
    }

    @Override
    public BookInfo getBook() {
        return this.book;
    }

    /**
     * Unlike getChapterCount, this does not check book for null, so it must only be called after
     * open.
     */
    public List<BookChapter> getChapters() {
        return this.book.getChapters();
    }

    /**
     * Overrides the base version to index the catalog chapters, matching what getChapterCount
     * counts here.
     */
    @Override
    public BookChapter getChapter(int seq) {
        if (this.book != null) {
            List<BookChapter> chapters = this.book.getChapters();
            if (chapters != null && seq >= 0 && seq < chapters.size()) {
                return chapters.get(seq);
            }
        }
        return null;
    }

    @Override
    public BookChapter findChapter(String chapterId) {
        // Scans the catalog chapters, as findCatalogChapter does, ignoring case; book must already
        // be loaded.
        List<BookChapter> chapters = this.book.getChapters();
        if (chapters != null) {
            Iterator iterator = chapters.iterator();

            while(iterator.hasNext()) {
                BookChapter chapter = (BookChapter)iterator.next();
                if (chapter.chapterId.equalsIgnoreCase(chapterId)) {
                    return chapter;
                }
            }
        }
        return null;
    }

    @Override
    public int getChapterCount() {
        return this.book != null && this.book.getChapters() != null ? this.book.getChapters().size() : 0;
    }

    @Override
    public BookChapter prepareChapter(BookChapter chapter, Object... params) {
        // Chapters need no preparation here, so the same object is returned unchanged.
        return chapter;
    }

    @Override
    public BookChapter normalizeChapter(BookChapter chapter) {
        return chapter;
    }

    /**
     * Decodes the full image with null options, so no sampling is done, and returns null on
     * failure. decodeChapterImage catches Exceptions but not OutOfMemoryError, so running out of
     * memory reaches the first catch and leads to another attempt, while any other exception stops
     * the loop.
     */
    public Bitmap loadOriginalBitmap(String srcUrl) {
        Bitmap newBitmap = null;

        // 内存溢出时最多重试3次
        for(int i = 0; i < 3; ++i) {
            try {
                ArchiveEntry source = ArchiveEntry.get(srcUrl);
                newBitmap = decodeChapterImage(source, null);
                break;
            } catch (OutOfMemoryError e) {
                Logger.warn("SrPercectEpubParser", "\u83b7\u53d6\u539f\u56fe\u5185\u5b58\u6ea2\u51fa");
                if (newBitmap != null) {
                    newBitmap.recycle();
                }

                // Requesting collection and pausing 100 ms gives memory a chance to be reclaimed
                // before the next attempt.
                System.gc();

                try {
                    Thread.sleep(100L);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                Logger.warn("SrPercectEpubParser", "\u83b7\u53d6\u539f\u56fe\u5931\u8d25" + e.getMessage());
                if (newBitmap != null) {
                    newBitmap.recycle();
                }
                break;
            }
        }

        return newBitmap;
    }

    @Override
    public String resolveHref(String relativePath, String absPath) {
        // The base path is ignored; open therefore uses linkPath unchanged as bookId.
        return absPath;
    }

    @Override
    public Chapter parseChapter(BookChapter chapter) {
        Chapter newChapter = null;
        // The container path is built from the book and chapter ids. A missing file returns null
        // without changing the chapter's downloaded flag.
        String cp = CacheManager.getBookContainerFile(this.bookId, chapter.chapterId);
        ArchiveEntry source = ArchiveEntry.get(cp);
        if (!source.exists()) {
            return newChapter;
        }

        // 用个人密钥解出章节压缩包的解压密码
        BookCatalog info = BookFacade.getBook(this.bookId, chapter.chapterId);
        // s stays null when the catalog entry, its cipher or its nonce is missing; an empty
        // personal key is only logged, and decryption is still attempted with it.
        String s = null;
        if (info != null) {
            if (info.cipher != null && info.nonce != null) {
                String key = AppPreferences.getSecurityKey();
                if (TextUtils.isEmpty(key)) {
                    Logger.error("SrPercectEpubParser", "个人密钥为空");
                }
                s = SecKeys.decrypt(key, info.cipher, info.nonce);
            } else {
                Logger.error("SrPercectEpubParser", "章节cipher或nonce为空");
            }
        } else {
            Logger.error("SrPercectEpubParser", "获取章节目录信息失败");
        }

        // The archive is still given an empty password, and the validity checks below decide
        // whether the chapter survives.
        source.setPassword(s);
        if (TextUtils.isEmpty(s)) {
            Logger.error("SrPercectEpubParser", "解压密码为空");
            BookFacade.updateBookField(this.bookId, chapter.chapterId, null, null);
        }

        // Usable only if the archive opened as valid, is a directory and lists at least one entry;
        // anything else counts as broken.
        boolean invalidZip = !source.isValid() || !source.isDirectory();
        if (!invalidZip && (source.listEntries() == null || source.listEntries().size() == 0)) {
            invalidZip = true;
        }
        if (!invalidZip) {
            boolean found = false;
            ArchiveEntry htmlEntry = source;
            Iterator<ArchiveEntry> iterator = source.listEntries().iterator();

            while(iterator.hasNext()) {
                ArchiveEntry dataEntry = iterator.next();
                // Takes the first entry in listing order whose name ends in ".html" or ".htm"; the
                // test is case-sensitive, so ".HTML" does not match.
                if (dataEntry.getName().endsWith(".html") || dataEntry.getName().endsWith(".htm")) {
                    htmlEntry = dataEntry;
                    found = true;
                    break;
                }
            }

            if (found) {
                HtmlParseHandler parseHandler = new HtmlParseHandler(this.chapterBase);
                newChapter = parseHandler.parseChapter(htmlEntry);
            } else {
                Logger.error("SrPercectEpubParser", "zip包中未发现html文件");
            }

            // A parse failure is handled like a corrupt archive: the chapter is marked not
            // downloaded and its file is removed.
            if (newChapter == null) {
                Logger.error("SrPercectEpubParser", "章节解析错误, 章节id=" + chapter.chapterId + (chapter.title != null ? " 名称=" + chapter.title : ""));
                removeBrokenChapter(chapter, cp);
            }
        } else {
            Logger.error("SrPercectEpubParser", "zip文件无效");
            removeBrokenChapter(chapter, cp);
        }

        return newChapter;
    }

    /**
     * Clears the downloaded flag both in memory and in storage, forgets the archive opened from
     * the broken file (its entries were read from it), then deletes the container file. Errors are
     * only logged.
     */
    private void removeBrokenChapter(BookChapter chapter, String cp) {
        try {
            // Both the in-memory flag and the stored flag are cleared, so the chapter no longer
            // counts as downloaded.
            chapter.downloaded = false;
            BookFacade.updateChapterDownloaded(this.bookId, chapter.chapterId, false);
            // Closing the cached archive first keeps a later ArchiveEntry.get(cp) from reusing the
            // handle opened on the broken file.
            ArchiveEntry.get(cp).close(false);
            File pf = new File(cp);
            if (pf.exists() && pf.isFile()) {
                // 先改名再删除，改名失败则直接删除原文件
                String tfn = pf.getPath() + "_tmp";
                File tf = new File(tfn);
                if (!pf.renameTo(tf)) {
                    tf = pf;
                }
                tf.delete();
            }
        } catch (Exception e) {
            Log.d("SrPercectEpubParser", "删除无效文件错误");
        }
    }

    /**
     * Returns true only for a cached size with positive width and height, copying it into opt when
     * opt is given; a zero or missing entry counts as a miss.
     */
    private boolean fillSizeFromCache(String src, BitmapFactory.Options opt) {
        // 此处读缓存
        if (sizeCache != null && sizeCache.containsKey(src)) {
            Point sc = sizeCache.get(src);
            if (sc != null && sc.x > 0 && sc.y > 0) {
                if (opt != null) {
                    opt.outWidth = sc.x;
                    opt.outHeight = sc.y;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * In bounds-only mode it just fills outWidth and outHeight, from the cache or a bounds decode,
     * and returns null. Otherwise it picks the larger of the two size ratios: a 1000x3000 image
     * for a 500x1000 target gives 2 and 3, so inSampleSize is 3. A 300x200 image for 800x600
     * rounds to 0 and is raised to 1. A zero target dimension makes the ratio infinite, and
     * Math.round then gives Integer.MAX_VALUE.
     */
    public Bitmap loadScaledBitmap(String src, float _dw, float _dh, BitmapFactory.Options options) {
        Bitmap newBitmap = null;

        // 内存溢出时最多重试3次
        for(int i = 0; i < 3; ++i) {
            try {
                ArchiveEntry source = ArchiveEntry.get(src);
                if (options.inJustDecodeBounds) {
                    // 此处读缓存
                    if (!fillSizeFromCache(src, options)) {
                        decodeChapterImage(source, options);
                    }
                } else {
                    // 此处读缓存
                    if (!fillSizeFromCache(src, options)) {
                        // On a cache miss, a bounds-only decode first reads the size, and the
                        // sizeCache is filled as a side effect.
                        options.inJustDecodeBounds = true;
                        decodeChapterImage(source, options);
                    }

                    float rat = ((float)options.outWidth) / _dw;
                    float ratio = ((float)options.outHeight )/ _dh;
                    ratio = (rat > ratio) ? rat : ratio;
                    options.inSampleSize = Math.round(ratio);
                    if (options.inSampleSize < 1) {
                        options.inSampleSize = 1;
                    }

                    // Must be reset, otherwise the next decode would again return only the bounds.
                    options.inJustDecodeBounds = false;
                    newBitmap = decodeChapterImage(source, options);
                }
                break;
            } catch (OutOfMemoryError e) {
                Logger.warn("SrPercectEpubParser", "加载图片内存溢出");
                if (newBitmap != null) {
                    newBitmap.recycle();
                }

                // The decode on these options is cancelled before the collection, pause and retry.
                options.requestCancelDecode();
                System.gc();

                try {
                    Thread.sleep(100L);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                Logger.warn("SrPercectEpubParser", "加载图片失败: " + e.getMessage());
                if (newBitmap != null) {
                    newBitmap.recycle();
                }
                break;
            }
        }

        return newBitmap;
    }

    /**
     * Reads the whole entry into memory before decoding. In bounds-only mode decodeByteArray
     * returns no bitmap but still sets the out fields, which is why the size is recorded whenever
     * options are given. Exceptions are logged and give null, and the stream is closed on every
     * path.
     */
    private Bitmap decodeChapterImage(ArchiveEntry source, BitmapFactory.Options options) {
        InputStream is = null;
        Bitmap newBitmap = null;

        Bitmap result;
        try {
            is = source.getInputStream();
            byte[] data = readAllBytes(is);
            if (data != null) {
                newBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (options != null && options.outWidth > 0 && options.outHeight > 0 && sizeCache != null) {
                    sizeCache.put(source.getPath(), new Point(options.outWidth, options.outHeight));
                }
            }

            return newBitmap;
        } catch (Exception e) {
            Logger.warn("SrPercectEpubParser", "读取图片异常: 书籍id=" + this.bookId + "  异常信息:" + e.getMessage());
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Copies the stream in 1 KB chunks. An empty stream yields a zero-length array, and any read
     * failure yields null rather than partial data.
     */
    private static byte[] readAllBytes(InputStream is) {
        byte[] bytes = null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        try {
            byte[] data = new byte[1024];

            while(true) {
                int len = is.read(data, 0, data.length);
                if (len < 0) {
                    bytes = bo.toByteArray();
                    break;
                }

                bo.write(data, 0, len);
            }
        } catch (Exception e) {
            bytes = null;
        } finally {
            try {
                bo.close();
            } catch (Exception e) {
            }

        }

        return bytes;
    }
}
