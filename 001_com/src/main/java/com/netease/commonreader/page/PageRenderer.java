package com.netease.commonreader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.ProgressListener;
import com.netease.commonreader.R;
import com.netease.commonreader.ReaderDelegate;
import com.netease.commonreader.ReaderHost;
import com.netease.commonreader.ReaderObserver;
import com.netease.commonreader.ReadingPosition;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.cache.AppContextHolder;
import com.netease.commonreader.cache.DownloadTracker;
import com.netease.commonreader.cache.LruMemoryCache;
import com.netease.commonreader.cache.PageRangeStore;
import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.hyphen.Hyphenator;
import com.netease.commonreader.core.layout.BookProgress;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.LayoutConfig;
import com.netease.commonreader.core.layout.LayoutElement;
import com.netease.commonreader.core.layout.LayoutLine;
import com.netease.commonreader.core.layout.LayoutParagraph;
import com.netease.commonreader.core.layout.PageAnnotation;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.Placeholder;
import com.netease.commonreader.log.ReaderLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PageRenderer implements PageView {

    private static class Anchor {
        private int index = -1;
        private int count = 0;
        private String chapterKey = "";
    }

    class ContentCallback implements ChapterCallback {
        ProgressListener listener;

        public ContentCallback(String chapterId, ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void onContentLoaded(String docIndex, Chapter chapter) {
            // A null chapter, or one that arrives after release, is dropped.
            if (!PageRenderer.this.released && chapter != null) {
                new ChapterLoadTask(this, docIndex).execute(new Chapter[]{chapter});
            }
        }

        @Override
        public void onLoadStatus(String chapterName, int chapterStatus) {
            if (!PageRenderer.this.released && listener != null) {
                // chapterStatus is not forwarded; the listener always receives the fixed code 15
                // and true.
                listener.onResult(chapterName, 15, true);
            }
        }
    }

    class Cursor {
        int chapter;
        int paragraph;
        int element;
    }

    class PdfTextHolder {}

    public static class Range {
        int start;
        int end;
    }
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    private float moveDistance;
    private int touchSlop;
    private float downX;
    private float downY;
    private float infoLineHeight;
    private float infoSpacing;
    private float headerHeight;
    private int textColor;
    private float textSize;
    private int highlightColor;
    private int highlightBorderColor;
    private int selectionColor;
    private int selectionHandleColor;
    private int headingColor;
    private float touchY;
    private int touchIndex;
    private int pageCount;
    private float imageScale;
    private int markColor;
    private Bitmap indicatorBitmap;
    private int indicatorWidth;
    private Bitmap bookmarkBitmap;
    private String coverTitle;
    private String coverAuthor;
    private Rect coverRect;
    private Bitmap coverBitmap;
    private Rect coverBitmapRect;
    private String coverUrl;
    private boolean coverLoaded;
    private Cursor cursor;
    private int pageStyle;
    private float lineHeight;
    private boolean longPressed;
    private boolean moved;
    private boolean scrolling;
    private boolean flinging;
    private float hyphenWidth;
    private float touchX;
    private float velocity;
    private float startOffset;
    private float endOffset;
    private BookProgress bookProgress;
    private ReaderHost readerHost;
    private ReaderObserver readerObserver;
    private TypefaceProvider typefaceProvider;
    ReaderDelegate readerDelegate;
    LayoutListener layoutListener;
    String currentChapterId;
    private DownloadTracker downloadTracker;
    private PageAnnotation selectedAnnotation;
    private float chapterOffset;
    private float scrollY;
    int selectionStart;
    int selectionEnd;
    PdfTextHolder pdfTextHolder;
    private Paint debugPaint;
    private float halfSpacing;
    private boolean bitmapDirty = false;
    private int lineSpacingPercent = 100;
    private int lastIndex = -1;
    private boolean footerEnabled = true;
    private boolean overlayEnabled = false;
    private Path clipPath = new Path();
    private Matrix matrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private int scrollOffset = 0;
    // 每组画笔缓存的最大数量
    private int maxCachedPaints = 5;
    private Vector<CssStyle> paintKeys = new Vector<>();
    private ConcurrentHashMap<CssStyle, Paint> paintCache = new ConcurrentHashMap<>();
    private Vector<CssStyle> titlePaintKeys = new Vector<>();
    private ConcurrentHashMap<CssStyle, Paint> titlePaintCache = new ConcurrentHashMap<>();
    boolean autoIndent = true;
    boolean firstLayout = true;
    boolean layoutPending = false;
    private int currentChapterIndex = -1;
    private int currentPageIndex = -1;
    private float progressValue = -1.0F;
    boolean released = false;
    private int chapterKey = -1;
    private Queue<String> historyQueue = new LinkedList<>();
    private int historyCount = 0;
    private int historyIndex = 0;
    private Rect visibleRect = new Rect();
    private ChapterCallback pageCallback = new RendererChapterCallback(this);
    HashMap<String, String> chapterTitles = new HashMap<>();
    private Context context;
    private ChapterNavigator navigator;
    private Bitmap pageBitmap;
    private Paint bitmapPaint;
    private int viewWidth;
    private int viewHeight;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;
    private float contentWidth;
    private float contentHeight;
    private Paint textPaint;
    private Paint measurePaint;
    private PageAnnotation annotation;
    private Placeholder placeholder;
    private Paint fillPaint;
    private Paint infoPaint;
    private Paint linePaint;
    private Paint markPaint;
    private Paint selectionPaint;
    private Paint highlightPaint;
    private Paint underlinePaint;
    private boolean indentEnabled;
    private String chapterName;
    private List<Placeholder> placeholders;
    private Drawable startHandle;
    private Drawable endHandle;
    private List<RectF> selectionRects;
    private Drawable noteIcon;
    private Drawable noteIconPressed;
    private List<Rect> noteRects;
    private Drawable pageBackground;
    private boolean selecting;
    private boolean selectionDragging;
    private LruMemoryCache<String, Chapter> chapterCache;
    private List<String> loadingChapters;
    HashMap<String, ChapterPrepareTask> prepareTasks;
    private int pageIndex;
    private PagePair currentPage;
    private PagePair prevPage;
    private PagePair nextPage;
    private PageRangeStore rangeStore;
    LayoutConfig layoutConfig;
    private LruCache<String, Bitmap> bitmapCache;
    private Map<String, float[]> imageSizes;

    public PageRenderer(Context context) {
        this.context = context;
        navigator = new ChapterNavigator();
        pageBitmap = null;
        bitmapPaint = new Paint();
        viewWidth = 0;
        viewHeight = 0;
        paddingLeft = 0.0F;
        paddingRight = 0.0F;
        paddingTop = 0.0F;
        paddingBottom = 0.0F;
        // Both content sizes are 0 until setViewSize supplies a view size.
        contentWidth = viewWidth - paddingLeft - paddingRight;
        contentHeight = viewHeight - paddingTop - paddingBottom;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        measurePaint = new Paint();
        measurePaint.setAntiAlias(true);
        measurePaint.setTextAlign(Paint.Align.LEFT);
        annotation = null;
        placeholder = null;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        infoPaint = new Paint();
        infoPaint.setAntiAlias(true);
        linePaint = new Paint();
        markPaint = new Paint();
        selectionPaint = new Paint();
        highlightPaint = new Paint();
        underlinePaint = new Paint();
        indentEnabled = true;
        chapterName = null;
        placeholders = null;
        startHandle = null;
        endHandle = null;
        selectionRects = new ArrayList<>();
        noteIcon = null;
        noteIconPressed = null;
        noteRects = new ArrayList<>();
        pageBackground = null;
        selecting = false;
        selectionDragging = false;
        chapterCache = new LruMemoryCache<>();
        loadingChapters = new ArrayList<>();
        prepareTasks = new HashMap<>();
        pageIndex = 0;
        currentPage = new PagePair();
        prevPage = new PagePair();
        nextPage = new PagePair();
        infoPaint.setTypeface(Typeface.DEFAULT);
        Hyphenator.getInstance().setLanguage("en");
        rangeStore = new PageRangeStore();
        layoutConfig = new LayoutConfig();
        // maxMemory is in bytes, and shifting right by 10 gives KB. Heaps above 200 KB get a
        // sixteenth, smaller ones a twelfth. For example, a 256 MB heap is 262144 KB and yields
        // 16384.
        int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
        int cacheSize = maxMemoryKb > 200 ? maxMemoryKb / 16 : maxMemoryKb / 12;
        bitmapCache = new BitmapLruCache(this, cacheSize);
        imageSizes = new HashMap<>();
    }

    // 按样式取画笔，超出数量时淘汰最久未用的
    private Paint getPaint(CssStyle style, boolean useTitleFont) {
        ConcurrentHashMap<CssStyle, Paint> cache;
        Vector<CssStyle> keys;
        // Title and body paints live in separate caches, so one CssStyle can map to two different
        // paints.
        if (useTitleFont) {
            cache = this.titlePaintCache;
            keys = this.titlePaintKeys;
        } else {
            cache = paintCache;
            keys = paintKeys;
        }
        // A hit does not move the style to the front of keys, so eviction follows insertion order.
        // The style inserted longest ago is dropped once maxCachedPaints entries exist.
        Paint paint = cache.get(style);
        if (paint == null) {
            paint = createPaint(style, useTitleFont);
            if (keys.size() >= maxCachedPaints) {
                try {
                    // lastElement throws NoSuchElementException on an empty Vector. That is caught
                    // and only printed, and the new paint is still inserted.
                    CssStyle oldest = keys.lastElement();
                    cache.remove(oldest);
                    keys.removeElement(oldest);
                } catch (NoSuchElementException e1) {
                    e1.printStackTrace();
                }
            }
            keys.insertElementAt(style, 0);
            cache.put(style, paint);
        }
        return paint;
    }

    private Paint createPaint(CssStyle style, boolean useTitleFont) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        Typeface typeface;
        if (useTitleFont) {
            typeface = getTitleTypeface();
        } else {
            typeface = resolveTypeface(style);
        }
        // Typeface styles 3, 1, 2 and 0 are BOLD_ITALIC, BOLD, ITALIC and NORMAL. Fake bold and a
        // -0.3 skew are applied as well, so weight and slant show even when the typeface has no
        // such face.
        if (style.isBold() && style.isItalic()) {
            paint.setTypeface(Typeface.create(typeface, 3));
            paint.setFakeBoldText(true);
            paint.setTextSkewX(-0.3F);
        } else if (style.isBold()) {
            paint.setTypeface(Typeface.create(typeface, 1));
            paint.setFakeBoldText(true);
        } else if (style.isItalic()) {
            paint.setTypeface(Typeface.create(typeface, 2));
            paint.setTextSkewX(-0.3F);
        } else {
            paint.setTypeface(Typeface.create(typeface, 0));
        }
        // An explicit style color wins. Otherwise types 6 through 11 take headingColor and all
        // other types take textColor. updatePaintColors repeats this rule, so the two must stay in
        // step.
        if (style.hasColor()) {
            paint.setColor(style.getColor());
        } else {
            byte type = style.getType();
            if (type != 6 && type != 7 && type != 8 && type != 9 && type != 10 && type != 11) {
                paint.setColor(textColor);
            } else {
                paint.setColor(headingColor);
            }
        }
        paint.setTextSize(getTextSize(style));
        return paint;
    }

    /**
     * Without a font family, the bold flag picks the bold or regular face. The three generic names
     * map to built-in faces. Any other name goes to typefaceProvider, falling back to bold or
     * regular when there is no provider or it returns null.
     */
    private Typeface resolveTypeface(CssStyle style) {
        Typeface typeface;
        if (!style.hasFontFamily()) {
            if (style.isBold()) {
                typeface = getBoldTypeface();
            } else {
                typeface = getRegularTypeface();
            }
        } else {
            String fontFamily = style.getFontFamily();
            if (fontFamily.equals("monospace")) {
                typeface = Typeface.MONOSPACE;
            } else if (fontFamily.equals("sans-serif")) {
                typeface = Typeface.SANS_SERIF;
            } else if (fontFamily.equals("serif")) {
                typeface = Typeface.SERIF;
            } else {
                typeface = null;
                if (typefaceProvider != null) {
                    typeface = typefaceProvider.getTypeface(fontFamily);
                }
                if (typeface == null) {
                    if (style.isBold()) {
                        typeface = getBoldTypeface();
                    } else {
                        typeface = getRegularTypeface();
                    }
                }
            }
        }
        return typeface;
    }

    /**
     * Each of these getters falls back to a platform face when typefaceProvider is absent or
     * returns null. The bold getter falls back to DEFAULT_BOLD.
     */
    private Typeface getTitleTypeface() {
        Typeface typeface = null;
        if (typefaceProvider != null) {
            typeface = typefaceProvider.getTitleTypeface();
        }
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    private Typeface getRegularTypeface() {
        Typeface typeface = null;
        if (typefaceProvider != null) {
            typeface = typefaceProvider.getRegularTypeface();
        }
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    private Typeface getBoldTypeface() {
        Typeface typeface = null;
        if (typefaceProvider != null) {
            typeface = typefaceProvider.getBoldTypeface();
        }
        return typeface == null ? Typeface.DEFAULT_BOLD : typeface;
    }

    @Override
    public void release() {
        // released is set first so ContentCallback drops chapters that arrive afterwards, and
        // relayout returns early.
        released = true;
        // reset must run before the collections are nulled, because clearState clears
        // chapterCache, loadingChapters, prepareTasks and the page pairs.
        reset();
        visibleRect.setEmpty();
        // From here on, fields are set to null, so the renderer cannot be reused. Most setters and
        // reset would dereference null after this.
        navigator = null;
        viewWidth = 0;
        viewHeight = 0;
        paddingLeft = 0.0F;
        paddingRight = 0.0F;
        paddingTop = 0.0F;
        paddingBottom = 0.0F;
        chapterOffset = 0.0F;
        clearPageState();
        contentWidth = viewWidth - paddingLeft - paddingRight;
        contentHeight = viewHeight - paddingTop - paddingBottom;
        currentPage = null;
        prevPage = null;
        nextPage = null;
        annotation = null;
        placeholder = null;
        chapterName = null;
        placeholders = null;
        indentEnabled = true;
        startHandle = null;
        endHandle = null;
        selectionRects = null;
        noteIcon = null;
        noteIconPressed = null;
        pageBackground = null;
        selecting = false;
        selectionDragging = false;
        chapterCache = null;
        loadingChapters = null;
        prepareTasks = null;
        textPaint = null;
        measurePaint = null;
        infoPaint = null;
        fillPaint = null;
        bitmapPaint = null;
        linePaint = null;
        markPaint = null;
        context = null;
        indicatorBitmap = null;
        chapterTitles.clear();
        chapterTitles = null;
        noteRects.clear();
        noteRects = null;
        paintKeys.removeAllElements();
        paintKeys = null;
        paintCache.clear();
        paintCache = null;
        titlePaintKeys.removeAllElements();
        titlePaintKeys = null;
        titlePaintCache.clear();
        titlePaintCache = null;
        rangeStore = null;
        layoutConfig = null;
        downloadTracker = null;
        recyclePageBitmap();
        Hyphenator.getInstance().release();
    }

    /**
     * Requires chapterCache, loadingChapters, prepareTasks and the three page pairs to be
     * non-null, which holds only before release.
     */
    private void clearState() {
        annotation = null;
        placeholder = null;
        chapterName = null;
        chapterOffset = 0.0F;
        if (placeholders != null) {
            placeholders.clear();
        }
        clearPageState();
        chapterCache.clear();
        loadingChapters.clear();
        prepareTasks.clear();
        if (rangeStore != null) {
            rangeStore.clear();
        }
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        if (imageSizes != null) {
            imageSizes.clear();
        }
        currentPage.clear();
        prevPage.clear();
        nextPage.clear();
        bookProgress = null;
    }

    private void recyclePageBitmap() {
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    @Override
    public void setIndentEnabled(boolean indentEnabled) {
        this.indentEnabled = indentEnabled;
    }

    /**
     * Each padding setter returns whether the value changed. Content size and visibleRect are not
     * updated here; relayout recomputes them.
     */
    @Override
    public boolean setPaddingLeft(float padding) {
        boolean changed;
        if (paddingLeft == padding) {
            changed = false;
        } else {
            paddingLeft = padding;
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean setPaddingRight(float padding) {
        boolean changed;
        if (paddingRight == padding) {
            changed = false;
        } else {
            paddingRight = padding;
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean setPaddingTop(float padding) {
        boolean changed;
        if (paddingTop == padding) {
            changed = false;
        } else {
            paddingTop = padding;
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean setPaddingBottom(float padding) {
        boolean changed;
        if (paddingBottom == padding) {
            changed = false;
        } else {
            paddingBottom = padding;
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean setPageMargin(float margin) {
        return false;
    }

    @Override
    public void setTextColor(int color) {
        // Cached paints are recolored in place rather than discarded. headingColor is not changed
        // here.
        textColor = color;
        textPaint.setColor(textColor);
        measurePaint.setColor(textColor);
        updatePaintColors(titlePaintCache);
        updatePaintColors(paintCache);
    }

    @Override
    public void setTextSize(float size) {
        // measurePaint must get the new size before hyphenWidth is measured from it. Cached style
        // paints keep their old size until relayout clears the caches.
        textPaint.setTextSize(size);
        measurePaint.setTextSize(size);
        hyphenWidth = measurePaint.measureText("-");
        textSize = size;
        layoutConfig.setTextSize(size);
    }

    @Override
    public void setInfoTextSize(float size) {
        infoPaint.setTextSize(size);
        Paint.FontMetrics fontMetrics = infoPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height. For example, ascent
        // -28 and descent 7 give 35.
        infoLineHeight = fontMetrics.descent - fontMetrics.ascent;
    }

    @Override
    public void setInfoSpacing(float spacing) {
        infoSpacing = spacing;
    }

    @Override
    public void setInfoTextColor(int color) {
        infoPaint.setColor(color);
    }

    @Override
    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    @Override
    public void setHighlightBorderColor(int color) {
        highlightBorderColor = color;
    }

    @Override
    public void setSelectionHandleColor(int color) {
        selectionHandleColor = color;
    }

    @Override
    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    @Override
    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    @Override
    public void setLineGap(float gap) {
        // Only half the gap is kept, so a gap of 8 is stored as 4.
        halfSpacing = gap / 2.0F;
    }

    @Override
    public void setLineSpacingPercent(int lineSpacingPercent) {
        this.lineSpacingPercent = lineSpacingPercent;
        layoutConfig.setLineSpacing(this.lineSpacingPercent);
    }

    @Override
    public void relayout() {
        if (!released) {
            // The paint caches are emptied so the next getPaint builds paints with the current
            // size, colors and typefaces.
            paintKeys.clear();
            paintCache.clear();
            titlePaintKeys.clear();
            titlePaintCache.clear();
            contentWidth = viewWidth - paddingLeft - paddingRight;
            contentHeight = viewHeight - paddingTop - paddingBottom;
            // visibleRect spans the full width but leaves out vertical padding. For example,
            // height 1920 with paddings 60 and 80 gives top 60 and bottom 1840.
            visibleRect.set(0, (int) paddingTop, viewWidth, (int) (viewHeight - paddingBottom));
            if (currentPage != null && currentPage.isReady()) {
                setHighlights(new ArrayList());
                // The current page's chapter id and start indices are recorded before the chapter
                // is laid out again, the same way openBook takes them from bookProgress.
                currentChapterId = currentPage.getChapterId();
                currentChapterIndex = currentPage.page.getStart().paragraphIndex;
                currentPageIndex = currentPage.page.getStart().elementIndex;
                try {
                    // Any exception here is printed and swallowed, and onLayoutFinished is then
                    // not called. layoutListener must be set before this point.
                    layoutPages(loadChapter(navigator.findChapter(currentChapterId), true), 0, 0, true);
                    layoutListener.onLayoutFinished();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setIndicatorBitmap(Bitmap indicatorBitmap) {
        this.indicatorBitmap = indicatorBitmap;
        // Requires a non-null bitmap.
        indicatorWidth = this.indicatorBitmap.getWidth();
    }

    @Override
    public void setMarkColor(int markColor) {
        this.markColor = markColor;
        markPaint.setColor(this.markColor);
    }

    @Override
    public void setPageBackground(Drawable pageBackground) {
        this.pageBackground = pageBackground;
    }

    @Override
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    @Override
    public void setBookmarkBitmap(Bitmap bookmarkBitmap) {
        this.bookmarkBitmap = bookmarkBitmap;
    }

    @Override
    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    @Override
    public void setStartHandle(Drawable startHandle) {
        this.startHandle = startHandle;
    }

    @Override
    public void setEndHandle(Drawable endHandle) {
        this.endHandle = endHandle;
    }

    @Override
    public void setNoteIcon(Drawable noteIcon) {
        this.noteIcon = noteIcon;
    }

    @Override
    public void setNoteIconPressed(Drawable noteIconPressed) {
        this.noteIconPressed = noteIconPressed;
    }

    @Override
    public void setViewSize(int viewWidth, int viewHeight) {
        // Calling this with an unchanged size does nothing.
        if (this.viewWidth != viewWidth || this.viewHeight != viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            contentWidth = this.viewWidth - paddingLeft - paddingRight;
            contentHeight = this.viewHeight - paddingTop - paddingBottom;
            visibleRect.set(0, (int) paddingTop, this.viewWidth, (int) (this.viewHeight - paddingBottom));
            try {
                // The old bitmap is recycled before allocating, so if createBitmap fails
                // pageBitmap stays null. RGB_565 uses 2 bytes per pixel with no alpha, so 1080 x
                // 1920 takes about 4 MB.
                recyclePageBitmap();
                pageBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
                bitmapDirty = true;
            } catch (OutOfMemoryError e1) {
                System.gc();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // relayout runs even when the bitmap allocation failed.
            relayout();
        }
    }

    @Override
    public ReadingPosition getReadingPosition() {
        ReadingPosition position;
        // Returns null until the current page is ready.
        if (!currentPage.isReady()) {
            position = null;
        } else {
            String chapterId = currentPage.getChapterId();
            int chapterIndex = currentPage.page.getChapterInfo().getIndex();
            int paragraphIndex = currentPage.page.getStart().paragraphIndex;
            int elementIndex = currentPage.page.getStart().elementIndex;
            float progress = getCurrentProgress();
            float pageProgress = getPageProgress(currentPage.page);
            position = new ReadingPosition(chapterId, chapterIndex, paragraphIndex, elementIndex, progress, pageProgress);
        }
        return position;
    }

    @Override
    public void reset() {
        clearState();
    }

    @Override
    public void setBookProgress(BookProgress bookProgress) {
        this.bookProgress = bookProgress;
        // navigator is null after release, so this must be called before release.
        navigator.setBookProgress(bookProgress);
        if (downloadTracker != null) {
            downloadTracker.setBookProgress(this.bookProgress);
        }
    }

    @Override
    public int openBook() {
        // Returns 1 on success. Returns -1 when bookProgress is missing, the chapter cannot be
        // loaded, or layout throws. An unknown chapter id falls back to chapter 0. preparePages
        // runs only after a successful layout, and its failure is logged without changing the
        // result.
        int result = 1;
        Exception error = null;
        try {
            currentChapterId = bookProgress.getChapterId();
            currentChapterIndex = bookProgress.getParagraphIndex();
            currentPageIndex = bookProgress.getElementIndex();
            ChapterIndex index = navigator.findChapter(currentChapterId);
            Chapter chapter = loadChapter(index == null ? navigator.getChapter(0) : index, true);
            if (chapter != null) {
                layoutPages(chapter, 0, 0, true);
            } else {
                result = -1;
            }
        } catch (Exception e1) {
            result = -1;
            error = e1;
        }
        if (error == null) {
            try {
                preparePages();
            } catch (Exception e1) {
                error = e1;
            }
        }
        if (error != null) {
            error.printStackTrace();
            ReaderLog.e("NEBookPageFactory",
                    AppContextHolder.getContext().getString(R.string.log_open_book_exception) + error.getMessage());
        }
        return result;
    }

    /**
     * Applies the same color rule as createPaint to paints that are already cached.
     */
    private void updatePaintColors(ConcurrentHashMap<CssStyle, Paint> map) {
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<CssStyle, Paint> entry : map.entrySet()) {
                CssStyle key = entry.getKey();
                Paint value = entry.getValue();
                if (key.hasColor()) {
                    value.setColor(key.getColor());
                    continue;
                }
                byte type = key.getType();
                if (type != 6 && type != 7 && type != 8 && type != 9 && type != 10 && type != 11) {
                    value.setColor(textColor);
                    continue;
                }
                value.setColor(headingColor);
            }
        }
    }

    // 将章节各段落的元素按可用长度断行
    private void breakLines(Chapter chapter) {
        if (chapter != null) {
            // A null chapter is ignored. Existing lines are dropped first, so repeated calls
            // rebuild the chapter rather than append to it.
            chapter.clearLines();
            // The limit comes from contentHeight, so setViewSize or relayout must have set it
            // before this runs.
            float lineLimit = this.contentHeight;
            LayoutLine line = new LayoutLine();
            boolean compactTrailing = useCompactTrailing();
            float used = 0.0F;
            for (int i1 = 0; i1 < chapter.getParagraphCount(); i1++) {
                LayoutParagraph paragraph = chapter.getParagraph(i1);
                // With elements pending, a type-40 paragraph only closes the current line, and its
                // own elements are skipped. With an empty pending line its elements go through the
                // branches below.
                if (line.getElements().size() > 0 && paragraph.getType() == 40) {
                    chapter.addLine(line);
                    line = new LayoutLine();
                    used = 0.0F;
                } else {
                    for (int i2 = 0; i2 < paragraph.getElementCount(); i2++) {
                        LayoutElement element = paragraph.getElement(i2);
                        // Each element of a block type-10 paragraph gets a line of its own.
                        // Pending content, where used is above 0, is first closed as a separate
                        // line.
                        if (paragraph.getType() == 10 && paragraph.isBlock()) {
                            if (used == 0.0F) {
                                line.addElement(element);
                                chapter.addLine(line);
                                line = new LayoutLine();
                                used = 0.0F;
                            } else {
                                chapter.addLine(line);
                                LayoutLine single = new LayoutLine();
                                single.addElement(element);
                                chapter.addLine(single);
                                line = new LayoutLine();
                                used = 0.0F;
                            }
                        } else if (paragraph.getType() == 41) {
                            // Type-41 elements are measured by width alone, without any spacing.
                            if ((used > 0.0F ? element.width : 0.0F) + used > lineLimit) {
                                chapter.addLine(line);
                                line = new LayoutLine();
                                i2--;
                                used = 0.0F;
                            } else {
                                used += used > 0.0F ? element.width : 0.0F;
                                line.addElement(element);
                            }
                        } else if (element.wordStart && paragraph.getMinWidth() > 0.0F
                                && paragraph.getMinWidth() + used > lineLimit) {
                            // At the start of a word, if the paragraph's minimum width no longer
                            // fits after used, the line breaks before the word and the element is
                            // retried on the next line.
                            chapter.addLine(line);
                            line = new LayoutLine();
                            i2--;
                            used = 0.0F;
                        } else {
                            // The spacing before an element is its left spacing in mid-line and
                            // its line-start spacing at the start of a line. The overflow test
                            // then adds trailing spacing: right spacing when compactTrailing,
                            // line-end spacing otherwise. For example, used 100, left spacing 4,
                            // width 20 and line-end spacing 2 against a limit of 125 gives 126, so
                            // the element moves to a new line.
                            float before = (used > 0.0F ? element.getLeftSpacing() : element.getLineStartSpacing()) + used;
                            float end = element.width + before;
                            if ((compactTrailing ? element.getRightSpacing() : element.getLineEndSpacing()) + end > lineLimit) {
                                if (paragraph.getType() == 10) {
                                    // An overflowing element of a type-10 paragraph stays on this
                                    // line when more than two thirds of its width still fit. For
                                    // example, limit 300, used 250 and width 60 leave 50, which is
                                    // above 40, so the element is kept and the line closes.
                                    if (lineLimit - used > element.width * 2.0F / 3.0F) {
                                        line.addElement(element);
                                        chapter.addLine(line);
                                        line = new LayoutLine();
                                        used = 0.0F;
                                        continue;
                                    }
                                } else if (used == 0.0F) {
                                    line.addElement(element);
                                    chapter.addLine(line);
                                    line = new LayoutLine();
                                    used = 0.0F;
                                    continue;
                                }
                                // Closes the line and steps i2 back so the same element is tried
                                // again on the fresh line with used reset to 0.
                                chapter.addLine(line);
                                line = new LayoutLine();
                                i2--;
                                used = 0.0F;
                            } else {
                                // Advancing adds right spacing, not line-end spacing, because more
                                // elements may follow on this line.
                                used += (used > 0.0F ? element.getLeftSpacing() : element.getLineStartSpacing())
                                        + element.width + element.getRightSpacing();
                                line.addElement(element);
                            }
                        }
                    }
                }
            }
            // The last partial line is added only if it holds elements, so no empty trailing line
            // appears.
            if (line.getElements().size() > 0) {
                chapter.addLine(line);
            }
        }
    }
}
