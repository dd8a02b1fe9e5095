package com.netease.snailread.book.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.layout.Chapter;
import com.netease.http.cache.CacheManager;
import com.netease.log.Logger;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookDataManager;
import com.netease.snailread.book.parser.BookSource;
import com.netease.snailread.book.parser.EpubParser;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.font.FontManager;

import java.io.File;
import java.util.Locale;

/**
 * The reading screen's side of the reader engine (TextRenderer): it hands the engine each
 * chapter of the open book (parsed from the chapter's downloaded container through the book
 * source of BookDataManager; a chapter not downloaded yet is asked for and loads again when it
 * arrives), the book's images, and draws the page footer (chapter title and progress) and the
 * chapter title page; and the typefaces of the user's font (FontManager).
 */
public class ReadBookPageFactory implements TextRenderer, TypefaceProvider {
    private static final String TAG = "ReadBookPageFactory";

    /** onLoadStatus: the chapter is being downloaded. */
    public static final int STATUS_DOWNLOADING = 1002;

    private final Context context;
    private final String bookId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The listener of each chapter asked for before its file was there, until the file arrives. */
    private final java.util.Map<String, ChapterCallback> waiting = new java.util.concurrent.ConcurrentHashMap<>();

    public ReadBookPageFactory(Context context, String bookId) {
        this.context = context;
        this.bookId = bookId;
        this.footerPaint.setTextSize(context.getResources().getDisplayMetrics().density * 11);
        this.titlePaint.setTextSize(context.getResources().getDisplayMetrics().density * 22);
        this.titlePaint.setFakeBoldText(true);
    }

    private BookSource getSource() {
        BookDataManager manager = BookDataManager.getInstance();
        return manager != null ? manager.getSource() : null;
    }

    /** The chapter from the book source, else from the stored catalog. */
    private BookChapter findChapter(String chapterId) {
        BookSource source = getSource();
        BookChapter chapter = source != null ? source.findChapter(chapterId) : null;
        if (chapter == null) {
            BookCatalog catalog = BookFacade.getBook(this.bookId, chapterId);
            if (catalog != null) {
                chapter = catalog.toChapter();
            }
        }
        return chapter;
    }

    /**
     * Loads the chapter off the main thread and hands it to the listener on the main thread.
     * A chapter whose container is not downloaded yet is requested; it loads again once the
     * download is in (ReadBookCallback, broadcast 801: the screen reloads the chapter on screen,
     * another one loads through loadArrived).
     */
    @Override
    public void setListener(final String uri, final ChapterCallback listener) {
        if (TextUtils.isEmpty(uri) || listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Chapter content = null;
                boolean downloading = false;
                try {
                    BookSource source = getSource();
                    BookChapter chapter = findChapter(uri);
                    if (source != null && chapter != null) {
                        File container = new File(CacheManager.getBookContainerFile(bookId, chapter.chapterId));
                        if (container.exists()) {
                            content = source.parseChapter(chapter);
                        } else {
                            // a chapter flagged downloaded whose file is gone (a new device, a
                            // cleared folder, another card) is not downloaded: the download below
                            // fetches it, and the book's other such chapters with it
                            BookCatalog[] chapters = BookFacade.getCatalog(bookId);
                            for (int i = 0; chapters != null && i < chapters.length; i++) {
                                if (!new File(CacheManager.getBookContainerFile(bookId, chapters[i].chapterId)).exists()) {
                                    BookFacade.updateChapterDownloaded(bookId, chapters[i].chapterId, false);
                                }
                            }
                            // the book's chapters not downloaded yet (the list names chapters to leave out),
                            // the nearer to this one the sooner
                            DataRepository.getInstance().requestChapterDownload(bookId, null, chapter.index);
                            downloading = true;
                            waiting.put(uri, listener);
                        }
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "load chapter " + uri + ": " + e.getMessage());
                }
                final Chapter loaded = content;
                final boolean pending = downloading;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending) {
                            listener.onLoadStatus(uri, STATUS_DOWNLOADING);
                        } else {
                            listener.onContentLoaded(uri, loaded);
                        }
                    }
                });
            }
        }).start();
    }

    /** A chapter asked for before its file was there has arrived: it loads for the listener that asked. */
    public void loadArrived(String uri) {
        ChapterCallback listener = waiting.remove(uri);
        if (listener != null) {
            setListener(uri, listener);
        }
    }

    /** An image of the book by its path in the chapter container. */
    @Override
    public Bitmap getBitmap(String name) {
        BookSource source = getSource();
        if (source instanceof EpubParser && !TextUtils.isEmpty(name)) {
            return ((EpubParser) source).loadOriginalBitmap(name);
        }
        return null;
    }

    /** The image scaled to fit the given box. */
    @Override
    public Bitmap getScaledBitmap(String text, float x, float y) {
        BookSource source = getSource();
        if (source instanceof EpubParser && !TextUtils.isEmpty(text)) {
            return ((EpubParser) source).loadScaledBitmap(text, x, y, new BitmapFactory.Options());
        }
        return null;
    }

    /** Width and height of the image, {0, 0} when unknown. */
    @Override
    public float[] getBitmapSize(String uri) {
        Bitmap bitmap = getBitmap(uri);
        if (bitmap == null) {
            return new float[]{0.0f, 0.0f};
        }
        float[] size = new float[]{bitmap.getWidth(), bitmap.getHeight()};
        bitmap.recycle();
        return size;
    }

    @Override
    public String format(String format, Object... args) {
        if (format == null) {
            return null;
        }
        try {
            return args == null || args.length == 0 ? format : String.format(Locale.getDefault(), format, args);
        } catch (Exception e) {
            return format;
        }
    }

    @Override
    public boolean isInitialized() {
        return getSource() != null;
    }

    /** The label of a chapter (the engine passes its uri, the chapter id): its title, shown in the page footer. */
    @Override
    public String resolve(String uri, Object... params) {
        BookChapter chapter = findChapter(uri);
        return chapter != null && chapter.title != null ? chapter.title : uri;
    }

    /**
     * Draws the page footer: the chapter title at the left margin and the progress at the right,
     * on the footer line at the bottom of the page.
     */
    @Override
    public void drawFooter(Canvas canvas, Paint paint, float footerTop, int viewWidth, int viewHeight, float sideMargin, float bottomMargin, float indentWidth, float footerHeight, int column, String title, String progress, boolean atChapterStart) {
        if (canvas == null) {
            return;
        }
        this.footerPaint.setColor(paint != null ? paint.getColor() : 0xff888888);
        float baseline = footerHeight > 0 ? footerTop + footerHeight * 0.75f : viewHeight - bottomMargin / 2.0f;
        if (title != null) {
            canvas.drawText(title, sideMargin, baseline, this.footerPaint);
        }
        if (progress != null) {
            float width = this.footerPaint.measureText(progress);
            canvas.drawText(progress, viewWidth - sideMargin - width, baseline, this.footerPaint);
        }
    }

    /** Draws the chapter title centred on the chapter's title page (the last value is the chapter's code). */
    @Override
    public void drawText(Canvas canvas, int width, int height, String text, int chapterCode) {
        if (canvas == null || text == null) {
            return;
        }
        this.titlePaint.setColor(0xff333333);
        float textWidth = this.titlePaint.measureText(text);
        canvas.drawText(text, (width - textWidth) / 2.0f, height / 3.0f, this.titlePaint);
    }

    @Override
    public boolean onTouch(MotionEvent event, String text, int textLength) {
        return false;
    }

    @Override
    public Typeface getBoldTypeface() {
        return FontManager.getInstance().getBoldTypeface();
    }

    @Override
    public Typeface getDefaultTypeface() {
        return FontManager.getInstance().getDefaultTypeface();
    }

    @Override
    public Typeface getItalicTypeface() {
        return Typeface.create(getDefaultTypeface(), Typeface.ITALIC);
    }

    @Override
    public Typeface getTypeface(String name) {
        Typeface typeface = FontManager.getInstance().getTypeface(name);
        return typeface != null ? typeface : getDefaultTypeface();
    }
}
