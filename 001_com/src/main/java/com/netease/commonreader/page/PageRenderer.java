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
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.Placeholder;
import com.netease.commonreader.log.ReaderLog;
import com.netease.commonreader.layout.TextRun;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.hyphen.BreakMask;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import android.text.TextUtils;
import android.util.Pair;
import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.LayoutInfo;
import android.graphics.Canvas;
import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.layout.PageInfo;
import java.io.IOException;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import com.netease.commonreader.ParagraphSource;
import com.netease.commonreader.layout.ReadProgress;
import com.netease.commonreader.layout.ReaderStyle;
import com.netease.commonreader.core.util.DensityUtil;
import com.netease.commonreader.layout.ReadingState;
import android.graphics.PointF;
import android.os.AsyncTask;

public class PageRenderer implements PageView {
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
    private Annotation2 selectedAnnotation;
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
    private float scrollOffset = 0;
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
    private ChapterCallback pageCallback = new ContentCallback(this);
    HashMap<String, String> chapterTitles = new HashMap<>();
    private Context context;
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
    private Annotation2 annotation;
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
    private Drawable noteIcon;
    private Drawable noteIconPressed;
    private List<Rect> noteRects;
    private Drawable pageBackground;
    private boolean selecting;
    private boolean selectionDragging;
    private LruMemoryCache<String, Chapter> chapterCache;
    private List<String> loadingChapters;
    private int pageIndex;
    private PagePair currentPage;
    private PagePair prevPage;
    private PagePair nextPage;
    LayoutConfig layoutConfig;
    private LruCache<String, Bitmap> bitmapCache;
    private Map<String, float[]> imageSizes;
    boolean canGoNext = true;
    boolean animating = false;
    private boolean styleIndex;
    private float contentLeft;
    private float padding;
    private float baseline;
    private float lineSpacing;
    private float columnGap;
    private int maxPages = 100;
    private float indent;
    private float indentWidth;
    private int lineCount;
    String chapterId;
    private Annotation2 bookModel;
    PageRefreshListener loadListener;
    private PageRangeStore annotationStore;
    private Annotation2 activeSelection;
    private Paint titlePaint;
    private Paint boldPaint;
    boolean canGoPrevious = true;
    private Paint backgroundPaint;
    private ChapterNavigator chapterNavigator;
    private PagePair currentHolder;
    private Paint footerPaint;
    private Paint bodyPaint;
    private String pageTitle;
    private int displayMode;
    private int pageIndex2;
    int mode;
    ReadingState pageState;
    private float extraSpacing;
    private float paragraphSpacing;
    private float bottomMargin;
    private float footerHeight;
    private float horizontalMarginStart;
    private float contentTop;
    private Paint cursorPaint;
    private Paint dividerPaint;
    private Paint borderPaint;
    private Paint backgroundPaint2;
    private Paint framePaint;
    private Placeholder currentChapter;
    private int columnIndex = 0;
    private int backgroundColor2;
    private Path magnifyPath = new Path();
    private Matrix flipMatrix = new Matrix();
    private boolean loading;
    private boolean magnifierEnabled = false;
    private boolean magnifying = false;
    private String tappedLink;
    private boolean tappedImageFitWidth;
    private Bitmap tappedImage;
    private Rect tappedImageRect;
    private String tappedImageId;
    private Rect tappedCommentRect;
    private String tappedComment;
    private int backgroundColor;
    private Bitmap backgroundBitmap;
    private int backgroundWidth;
    private Map<String, float[]> bitmapLoadingKeys;
    ChapterLoadTask currentChapter2;
    int chapterCursor;
    private boolean debugDraw;
    private float lastOffset;
    private float bodyOffset;
//段落间距
    private float footerTop;
    private float lineGap;
    private int activeHighlightColor;
    private float columnGap2;
    private DownloadTracker downloadTracker;
    /**
     * Starts at -1; drawAnnotations and drawForeground act on the active selection only for modes
     * 0, 1 and 2.
     */
    private int selectionMode = -1;
    private boolean drawBackground = true;
    /**
     * While this is 1, the active selection gets neither a fill nor visible handles.
     */
    private int dragState = 0;
    //用于表示左右两个selection的高度
    private List<RectF> highlightRects;
    private Drawable adMarkDrawable;
    private PagePosition cursorPosition;
    private boolean checkPrevious;
    private boolean checkNext;
    private float heightFactor;
    private float rotation;
    private int textAlign;
    private int rightMargin;
    private int boldColor;
    private boolean nightMode;
    private boolean verticalMode;
    private TextRenderer textRenderer;
    private BookAnnotations annotations;
    int targetPageIndex;
    int targetOffset;
    ChapterLoadTask chapterLoadTask;
    boolean underline = false;
    private Paint extraPaint;
    private float maxLineBottom;
    private float imagePadding;
    private int columnCount;
    private int pageColor;
    private float prevPageOffset;
    ReaderStyle fontCache = new ReaderStyle();
    ParagraphSource textLoader;
    private float pageOffsetX;
    private float horizontalMarginEnd;
//视图高度

    private int layoutMode;
    private int layoutType;
    HashMap<String, ChapterLoadTask> chapterPages;
    private List<Placeholder> pageList;

    /**
     * index -1 and count 0 mean no position was resolved. resolveHistoryAnchor returns these
     * values when the key is not at the head of the queue or no cached chapter absorbs
     * historyCount.
     */
    private static class Anchor {
        private int index = -1;
        private int count = 0;
        private String chapterKey = "";
    }
    class Cursor {
        int chapter;
        int paragraph;
        int element;
    }
    class PdfTextHolder {}
    /**
     * start holds a char index and end an element cursor; selectWordAt copies them into
     * startOffset/startIndex or endOffset/endIndex.
     */
    class Range {
        int start;
        int end;
    }
    class IntPair
    {
        int first;
        int second;
    }
    /**
     * Records where a fresh selection began: chapter index, line pageIndex and the char index of
     * the touched element.
     */
    class PagePosition {
        int chapterIndex;
        int pageIndex;
        int charIndex;
    }
    class ChapterLoadListener implements ChapterCallback {
        final PageRenderer renderer = PageRenderer.this;
        ProgressListener listener;

        public ChapterLoadListener(String uri, ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void onContentLoaded(String uri, Chapter chapter) {
            if (released) {
                //已经释放啦，忽略
                return;
            }
            if (chapter != null) {
                // Null content is ignored, so pageCallback hears nothing for it here.
                com.netease.commonreader.page.ChapterLoadTask chapterLoadTask = new com.netease.commonreader.page.ChapterLoadTask(this, uri);
                chapterLoadTask.execute(new Chapter[]{chapter});
            }
        }

        @Override
        public void onLoadStatus(String uri, int status) {
            if (released) {
                //已经释放啦，忽略
                return;
            }
            if (listener != null)
                listener.onResult(uri, 15, true);
        }
    }
    /**
     * 读取章节内容
     */
    class ChapterLoadTask extends AsyncTask<Void, Void, Chapter> {

        private String loadingChapterId;
        private Chapter chapter;

        public ChapterLoadTask(String id, Chapter chapter) {
            this.loadingChapterId = id;
            this.chapter = chapter;
        }

        @Override
        protected Chapter doInBackground(Void... params) {
            synchronized (PageRenderer.this) { return loadChapterInBackground(params); }
        }

        protected Chapter loadChapterInBackground(Void... params) {
            Chapter page = null;
            try {
                ChapterEntry chapter = chapterNavigator.findChapterById(loadingChapterId);
                page = this.chapter;
                // A one-page chapter with error -1000 whose first element has a tag type from 6 to
                // 11 is re-marked as -1002.
                if (page.getPageCount() == 1 && page.getCode() == -1000) {
                    byte type = page.getPage(0).getElement(0).getStyle(styleIndex).getType();
                    if (type == 6
                            || type == 7
                            || type == 8
                            || type == 9
                            || type == 10
                            || type == 11) {
                        page.setCode(-1002);
                    }
                }
                page.setTitle(loadingChapterId);
                page.setIndex(chapter.index);

                drawLines(page);
                paginate(page);
                addDecorations(page);
            } catch (Exception e) {
                ReaderLog.error("NEBookPageFactory", "load chapter = " + loadingChapterId + " error:" + e.getMessage());
                page = null;
            }
            return page;
        }

        @Override
        protected void onPostExecute(Chapter chapter) {
            synchronized (PageRenderer.this) { onChapterLoadFinished(chapter); }
        }

        protected void onChapterLoadFinished(Chapter page) {
            if (!PageRenderer.this.released) {
                ChapterLoadTask matcher = chapterPages.get(loadingChapterId);
                // Only the task still registered for this chapter id may apply its result. A
                // result from a task that was replaced in chapterPages is cleared instead of
                // shown.
                if (matcher == this) {
                    if (page != null && page.isInvalid()) {
                        cachePage(page);
                    }
                    chapterPages.remove(loadingChapterId);
                    String pageTitle = getChapterTitle();
                    boolean pageMatch = page != null && page.isInvalid() && loadingChapterId != null;
                    boolean sync = columnIndex == 0;
                    boolean optimized = sync ? (pageMatch && pageTitle != null && pageTitle.equals(loadingChapterId)) : (pageMatch && loadingChapterId.equals(pageTitle));
                    if (optimized) {
                        boolean refreshView = false;
                        Chapter refreshPage = page;
                        int refreshIndex;
                        int count;
                        if (sync) {
                            refreshIndex = currentHolder.left.getFirstSegment().pageIndex;
                            count = currentHolder.left.getFirstSegment().startIndex;
                        } else {
                            PageInfo holderPage = currentHolder.left;
                            refreshIndex = holderPage.getFirstSegment().pageIndex;
                            count = holderPage.getFirstSegment().startIndex;
                        }
                        if (chapterId != null && chapterId.equals(pageTitle)) {
                            if (currentChapterIndex >= 0 && currentPageIndex >= 0) {
                                refreshIndex = currentChapterIndex;
                                count = currentPageIndex;
                                int pageCount = page.getPageCount();
                                // The saved position is clamped to the freshly laid-out chapter,
                                // which may now be shorter. With page 12 saved and 10 pages, page
                                // 9 is used; a page with no elements gives element 0.
                                refreshIndex = refreshIndex >= pageCount ? pageCount - 1 : refreshIndex;
                                int elementCount = page.getPage(refreshIndex).getElementCount();
                                count = count >= elementCount ? (elementCount > 0 ? elementCount - 1 : 0) : count;
                            } else if (PageRenderer.this.progressValue > 0) {
                                int[] charOffsets = getCharOffsets(loadingChapterId, progressValue, page);
                                if (charOffsets != null) {
                                    refreshIndex = charOffsets[0];
                                    count = charOffsets[1];
                                }
                            }
                            // The saved position and the history are consumed here, so a later
                            // load of the same chapter does not jump back to them.
                            resetLocation();
                            clearHistory();
                            refreshView = true;
                        } else {
                            Anchor anchor = resolveHistoryAnchor(loadingChapterId, page);
                            if (anchor.index > -1) {
                                refreshIndex = anchor.index;
                                count = anchor.count;
                                refreshPage = getCachedPage(anchor.chapterKey);
                                refreshView = true;
                            }
                        }

                        if (!refreshView) {
                            // Without an anchor or a saved position, the view is repainted only
                            // when there is no history or no other chapter load is pending.
                            refreshView = historyQueue.isEmpty() || chapterPages.isEmpty();
                        }
                        if (refreshView) {
                            try {
                                openPage(refreshPage, refreshIndex, count, false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            loadListener.onRefresh();
                        }
                    } else if (pageMatch) {
                        if (currentPage.left.getFirstParagraph() != null && loadingChapterId.equals(currentPage.left.getFirstParagraph().getTitle()) && currentHolder.left.startsAtBegin()) {
                            // When the holder is a chapter head and the finished chapter is the
                            // one on the previous page, that page is overwritten with the
                            // chapter's last mark.
                            currentPage.left.copyFrom(page.getMarks().get(page.getMarkCount() - 1));
                        }
                        if (nextPage.left.getFirstParagraph() != null && loadingChapterId.equals(nextPage.left.getFirstParagraph().getTitle()) && currentHolder.left.endsAtEnd()) {
                            // Likewise when the holder is a chapter end, the next page laid out
                            // from the loading chapter is overwritten with its first mark.
                            nextPage.left.copyFrom(page.getMarks().get(0));
                        }
                        Anchor anchor = resolveHistoryAnchor(loadingChapterId, page);
                        if (anchor.index > -1) {
                            try {
                                openPage(getCachedPage(anchor.chapterKey), anchor.index, anchor.count, false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            loadListener.onRefresh();
                        }
                    }
                } else if (page != null) {
                    page.clear();
                }
                cancel(true);
            }
        }
    }
    /**
     * 异步读取图片资源
     */
    class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        String bitmapKey;
        boolean fromResource;
        float targetWidth;
        float targetHeight;
        String pageKey;
        int chapterOffset;

        public BitmapLoadTask(String bitmapKey, boolean fromResource, float targetWidth, float targetHeight, String pageKey, int chapterOffset) {
            this.bitmapKey = bitmapKey;
            this.fromResource = fromResource;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.pageKey = pageKey;
            this.chapterOffset = chapterOffset;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            cacheBitmap(bitmap);
        }

        protected Bitmap decodeBitmap(Void... params) {
            Bitmap result = null;
            if (!released) {
                try {
                    if (fromResource) {
                        result = textRenderer.getBitmap(bitmapKey);

                    } else {
                        result = textRenderer.getScaledBitmap(bitmapKey, targetWidth, targetHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        protected void cacheBitmap(Bitmap bitmap) {
            // A failed decode returns null, which is not cached and leaves its key in
            // bitmapLoadingKeys.
            if (!released && bitmap != null) {
                try {
                    bitmapCache.put(bitmapKey, bitmap);
                    bitmapLoadingKeys.remove(bitmapKey);
                    // The view is repainted only if the bitmap belongs to a page in view. In the
                    // columnIndex == 1 mode that is any of the three pages, with the neighbour in
                    // the scroll direction also checked; otherwise it is only the current page,
                    // matched by chapter title and offset.
                    if (isFontBold()) {
                        String leftPageTitle = getChapterTitleAt(currentPage.getLeftIndex());
                        String rightPageTitle = currentHolder.left.getFirstParagraph().getTitle();
                        String subPageTitle = getChapterTitleAt(nextPage.getLeftIndex());
                        PageInfo matchedPage = null;
                        if (pageKey.equals(rightPageTitle)) {
                            matchedPage = currentHolder.left;
                        } else if (pageKey.equals(leftPageTitle)) {
                            matchedPage = currentPage.left;
                        } else if (pageKey.equals(subPageTitle)) {
                            matchedPage = nextPage.left;
                        }
                        if (matchedPage != null) {
                            if (matchedPage.offset == chapterOffset) {
                                loadListener.onRefresh();
                            } else if (scrollOffset >= 0) {
                                if (nextPage.left.offset == chapterOffset) {
                                    loadListener.onRefresh();
                                }
                            } else if (scrollOffset < 0) {
                                if (currentPage.left.offset == chapterOffset) {
                                    loadListener.onRefresh();
                                }
                            }
                        }
                    } else {
                        String pageTitle = currentHolder.left.getFirstParagraph().getTitle();
                        int pageOffset = currentHolder.left.offset;
                        if (pageKey.equals(pageTitle) && chapterOffset == pageOffset) {
                            loadListener.onRefresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 更新单页章节切换
     */
    class PageSwitchTask extends AsyncTask<Void, Void, Void> {

        private String targetChapterId;
        private int pageIndex;

        public PageSwitchTask(String targetChapterId, int pageIndex) {
            this.targetChapterId = targetChapterId;
            this.pageIndex = pageIndex;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return prepareSwitch(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            synchronized (PageRenderer.this) { applyPageSwitch(aVoid); }
        }

        /**
         * The background step does no work, so the switch itself runs in onPostExecute on the main
         * thread.
         */
        protected Void prepareSwitch(Void... params) {
            return null;
        }

        protected void applyPageSwitch(Void aVoid) {
            if (!PageRenderer.this.released) {
                try {
                    String matchChapterTitle = getChapterTitle();
                    if (targetChapterId.equals(matchChapterTitle)) {
                        updateChapterType(targetChapterId, pageIndex);
                        loadListener.onRefresh();
                    } else if (columnIndex == 1) {
                        String pageTitle = getChapterTitleAt(currentPage.getLeftIndex());
                        String nextTitle = getChapterTitleAt(nextPage.getLeftIndex());
                        if (targetChapterId.equals(pageTitle)) {
                            updateChapterType(targetChapterId, pageIndex, -1);
                            loadListener.onRefresh();
                        } else if (targetChapterId.equals(nextTitle)) {
                            updateChapterType(targetChapterId, pageIndex, 1);
                            loadListener.onRefresh();
                        }
                    }
                    // The saved location is cleared once its chapter has been the switch target.
                    if (chapterId != null && chapterId.equals(targetChapterId)) {
                        resetLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public PageRenderer(Context context) {
        this.context = context;
        chapterNavigator = new ChapterNavigator();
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
        highlightRects = new ArrayList<>();
        noteIcon = null;
        noteIconPressed = null;
        noteRects = new ArrayList<>();
        pageBackground = null;
        selecting = false;
        selectionDragging = false;
        chapterCache = new LruMemoryCache<>();
        loadingChapters = new ArrayList<>();
        chapterPages = new HashMap<>();
        pageIndex = 0;
        currentPage = new PagePair();
        currentHolder = new PagePair();
        prevPage = new PagePair();
        nextPage = new PagePair();
        infoPaint.setTypeface(Typeface.DEFAULT);
        Hyphenator.getInstance().loadPatterns("en");
        annotationStore = new PageRangeStore();
        layoutConfig = new LayoutConfig();
        // maxMemory is in bytes, and shifting right by 10 gives KB. Heaps above 200 KB get a
        // sixteenth, smaller ones a twelfth. For example, a 256 MB heap is 262144 KB and yields
        // 16384.
        int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
        int cacheSize = maxMemoryKb > 200 ? maxMemoryKb / 16 : maxMemoryKb / 12;
        bitmapCache = new BitmapCache(this, cacheSize);
        imageSizes = new HashMap<>();
        bitmapLoadingKeys = new HashMap<>();
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        boldPaint = new Paint();
        boldPaint.setAntiAlias(true);
        bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        extraPaint = new Paint();
        extraPaint.setAntiAlias(true);
        backgroundPaint2 = new Paint();
        backgroundPaint2.setColor(backgroundColor2);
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
        if (style.hasTextColor()) {
            paint.setColor(style.getTextColor());
        } else {
            byte type = style.getType();
            if (type != 6 && type != 7 && type != 8 && type != 9 && type != 10 && type != 11) {
                paint.setColor(textColor);
            } else {
                paint.setColor(headingColor);
            }
        }
        paint.setTextSize(resolveFontSize(style));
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
            typeface = typefaceProvider.getTypeface("title");
        }
        return typeface == null ? Typeface.DEFAULT : typeface;
    }
    private Typeface getRegularTypeface() {
        Typeface typeface = null;
        if (typefaceProvider != null) {
            typeface = typefaceProvider.getDefaultTypeface();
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
        // chapterCache, loadingChapters, chapterPages and the page pairs.
        reset();
        visibleRect.setEmpty();
        // From here on, fields are set to null, so the renderer cannot be reused. Most setters and
        // reset would dereference null after this.
        chapterNavigator = null;
        viewWidth = 0;
        viewHeight = 0;
        paddingLeft = 0.0F;
        paddingRight = 0.0F;
        paddingTop = 0.0F;
        paddingBottom = 0.0F;
        chapterOffset = 0.0F;
        resetLocation();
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
        highlightRects = null;
        noteIcon = null;
        noteIconPressed = null;
        pageBackground = null;
        selecting = false;
        selectionDragging = false;
        chapterCache = null;
        loadingChapters = null;
        chapterPages = null;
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
        annotationStore = null;
        layoutConfig = null;
        downloadTracker = null;
        recyclePageBitmap();
        Hyphenator.getInstance().clear();
    }
    /**
     * Requires chapterCache, loadingChapters, chapterPages and the three page pairs to be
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
        resetLocation();
        chapterCache.clear();
        loadingChapters.clear();
        chapterPages.clear();
        if (annotationStore != null) {
            annotationStore.clear();
        }
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        if (imageSizes != null) {
            imageSizes.clear();
        }
        currentPage.clearPages();
        prevPage.clearPages();
        nextPage.clearPages();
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
            horizontalMarginStart = padding;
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
            horizontalMarginEnd = padding;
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
            contentTop = padding;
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
        layoutConfig.setSize((int) size);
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
        this.highlightColor = color;
        this.highlightPaint.setColor(color);
    }

    /**
     * 重新加载所有笔记
     */
    public void reloadNotes() {
        // The store is created on first use. It is refilled only when a book context exists.
        if (annotationStore == null) {
            annotationStore = new PageRangeStore();
        }
        if (annotations != null) {//重新加载所有的笔记
            annotationStore.replaceAll(annotations);
            // the laid-out chapters take their notes from the store again
            rebuildAnnotations();
        }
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
        // Only half the gap is kept, so a gap of 8 is stored as 4: the layout puts it above and below each line.
        lineSpacing = gap / 2.0F;
    }
    public void setLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }
    @Override
    public void setLineSpacingPercent(int lineSpacingPercent) {
        this.maxPages = lineSpacingPercent;
    }
    @Override
    public synchronized void relayout() {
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
            if (currentHolder != null && currentHolder.hasLeftPage()) {
                highlightRects = new ArrayList<RectF>();
                // The current page's chapter id and start indices are recorded before the chapter
                // is laid out again, the same way openBook takes them from bookProgress.
                currentChapterId = currentHolder.getLeftText();
                currentChapterIndex = currentHolder.left.getFirstSegment().pageIndex;
                currentPageIndex = currentHolder.left.getFirstSegment().startIndex;
                try {
                    // Any exception here is printed and swallowed, and onLayoutFinished is then
                    // not called. layoutListener must be set before this point.
                    openPage(getOrLoadChapter(chapterNavigator.findChapterById(currentChapterId), true), 0, 0, true);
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
        this.adMarkDrawable = bookmarkBitmap == null ? null : new android.graphics.drawable.BitmapDrawable(context.getResources(), bookmarkBitmap);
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
    /** The words of the current page, its paragraphs joined by a space (null before a page is ready). */
    public synchronized String getPageWords() {
        if (!currentHolder.hasLeftPage()) {
            return null;
        }
        StringBuilder words = new StringBuilder();
        TextLine previous = null;
        for (TextLine line : currentHolder.left.getSegmentList()) {
            if (previous != null && (previous.chapter != line.chapter || previous.pageIndex != line.pageIndex)) {
                words.append(' ');
            }
            words.append(line.chapter.getPage(line.pageIndex).getTextRange(line.startIndex, line.endIndex));
            previous = line;
        }
        return words.toString();
    }
    @Override
    public synchronized ReadingPosition getReadingPosition() {
        ReadingPosition position;
        // Returns null until the current page is ready.
        if (!currentHolder.hasLeftPage()) {
            position = null;
        } else {
            String chapterId = currentHolder.getLeftText();
            int chapterIndex = currentHolder.left.getFirstParagraph().getIndex();
            int paragraphIndex = currentHolder.left.getFirstSegment().pageIndex;
            int elementIndex = currentHolder.left.getFirstSegment().startIndex;
            float progress = getProgress();
            float pageProgress = calcProgress(currentHolder.left);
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
    }
    @Override
    public synchronized int openBook() {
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
            ChapterEntry index = chapterNavigator.findChapterById(currentChapterId);
            Chapter chapter = getOrLoadChapter(index == null ? chapterNavigator.getChapterAt(0) : index, true);
            if (chapter != null) {
                openPage(chapter, 0, 0, true);
            } else {
                result = -1;
            }
        } catch (Exception e1) {
            result = -1;
            error = e1;
        }
        if (error == null) {
            try {
                invalidateAll();
            } catch (Exception e1) {
                error = e1;
            }
        }
        if (error != null) {
            error.printStackTrace();
            ReaderLog.error("NEBookPageFactory",
                    AppContextHolder.getAppContext().getString(R.string.log_open_book_exception) + error.getMessage());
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
                if (key.hasTextColor()) {
                    value.setColor(key.getTextColor());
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
    private void drawLines(Chapter chapter) {
        if (chapter.getCode() != -1002) {
            float contentWidth = this.contentWidth;
            // An empty chapter gets one page holding a single space, so the loop always lays out
            // at least one page.
            if (chapter.getPageCount() <= 0) {
                TextPage page = new TextPage(null);
                page.appendText(" ", new CssStyle((byte) 0), new CssStyle((byte) 0));
                chapter.addPage(page);
            }
            // set while the previous element was an image
            boolean hasImage = false;
            for (int index = 0; index < chapter.getPageCount(); index++) {
                TextPage page = chapter.getPage(index);
                // Segments are cleared first so that running layout again on the same chapter does
                // not add a second set of items.
                page.clearSegments();
                applyStyleDefaults(page);
                switch (page.getType()) {
                    case 0:
                    case 15:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 38:
                    case 42:
                        // An element count of -1 still gets one zero-size item, so the page is
                        // never left without a segment.
                        if (page.getElementCount() == -1) {
                            TextLine item = new TextLine(0, 0, index, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f);
                            item.setChapter(chapter);
                            page.addSegment(item);
                        } else if (hasImage(page.getPlainText()) && hasImage && chapter.getCode() == -1000) {
                            layoutParagraph(1, page, chapter, index, contentWidth);
                        } else {
                            layoutParagraph(page.getHighlightStyle(this.styleIndex).getTextAlign(), page, chapter, index, contentWidth);
                        }
                        // Reset so that only the element directly after an image sees the flag.
                        hasImage = false;
                        break;
                    case 10: {
                        if (page.getRawText() == null) {
                            TextLine item = new TextLine(0, 0, index, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f);
                            item.setChapter(chapter);
                            page.addSegment(item);
                            hasImage = false;
                            break;
                        }
                        hasImage = true;
                        TextLine item;
                        if (page.isUnderlined()) {
                            item = new TextLine(0, 0, 0, 0.0f, 0.0f, this.contentWidth, this.contentHeight,
                                    0.0f, 0.0f, 0.0f);
                        } else {
                            // The image is fitted inside the padding on both sides; width 300 with
                            // padding 10 leaves 280.
                            item = buildImageBlock(page, contentWidth - 2.0f * this.padding,
                                    this.contentHeight - 2.0f * this.padding);
                        }
                        item.pageIndex = index;
                        item.setChapter(chapter);
                        page.addSegment(item);
                        break;
                    }
                    case 21:
                        layoutLines(page, chapter, index);
                        break;
                    case 39:
                        layoutBox(page, chapter, contentWidth, index);
                        break;
                    case 41: {
                        Paint paint = new Paint();
                        paint.setTextSize(this.textSize);
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        // Ascent is negative, so the difference is the full glyph height; ascent
                        // -20 and descent 5 give 25.
                        float textHeight = fontMetrics.descent - fontMetrics.ascent;
                        TextLine item = new TextLine(0, 0, index, 0.0f, 0.0f, 0.0f, textHeight,
                                0.0f, 0.0f, 0.0f);
                        item.setChapter(chapter);
                        page.addSegment(item);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // Kind -1002 lays out only the first page, with alignment 1, across the view width
            // minus contentLeft and baseline.
            float width = this.viewWidth - this.contentLeft - this.baseline;
            TextPage firstPage = chapter.getPage(0);
            firstPage.clearSegments();
            layoutParagraph(1, firstPage, chapter, 0, width);
        }
    }
    private void layoutBox(TextPage page, Chapter chapter, float pageWidth, int pageIndex) {
        CssStyle style = page.getHighlightStyle(this.styleIndex);
        float itemWidth = 0.0F;
        float itemHeight = 0.0F;

        if (style.hasWidth()) {
            itemWidth = style.getWidth();
            // A declared width of 0 falls back to the percentage; a page 300 wide at 0.5 gives
            // 150.
            if (itemWidth == 0.0F) {
                itemWidth = pageWidth * style.getWidthPercent();
            }
        }

        // With no usable width the box spans the whole page width.
        if (itemWidth == 0.0F) {
            itemWidth = pageWidth;
        }

        if (style.hasHeight()) {
            itemHeight = style.getHeight();
            if (itemHeight == 0.0F) {
                itemHeight = contentHeight * style.getHeightPercent();
            }
        }

        // The height is never left at 0; it is at least 1.
        if (itemHeight == 0.0F) {
            itemHeight = 1.0F;
        }

        TextLine item = new TextLine(0, 0, pageIndex, 0, 0, itemWidth, itemHeight, 0, 0, lineSpacing);
        item.setHorizontalPadding(true);
        item.setVerticalPadding(true);

        if (style.hasMarginTop()) {
            item.leftBorder = style.getMarginBottomValue();
        }

        if (style.hasMarginBottom()) {
            item.topBorder = style.getMarginRightValue();
        } else {
            item.topBorder = lineHeight;
        }

        if (style.hasBorderTopWidth()) {
            item.rightPadding = style.getBorderTopWidth();
        }

        if (style.hasPaddingTop()) {
            item.leftPadding = style.getPaddingTopValue();
        }

        if (style.hasBorderBottomWidth()) {
            item.bottomPadding = style.getBorderBottomWidth();
        }

        if (style.hasPaddingBottom()) {
            item.topPadding = style.getPaddingBottomValue();
        }

        switch (style.getFloatMode()) {
            case 1:
                item.marginLeft = 0;
                break;
            case 2:
                // Mode 2 right-aligns and mode 4 centres the box; content width 300 and box width
                // 100 give 200 and 100.
                item.marginLeft += contentWidth - itemWidth;
                break;
            case 4:
                item.marginLeft += (contentWidth - itemWidth) / 2.0F;
                break;
        }

        item.setChapter(chapter);
        page.addSegment(item);
    }
    /**
     * contentWidth2 is the width given to this paragraph; textAlignCode 1 centers and 4 end-aligns
     * its last line. Each finished line is added to page as a segment.
     */
    private void layoutParagraph(int textAlignCode, TextPage page, Chapter chapter, int pageNumber, float contentWidth2) {
        String label;
        float labelHeight = 0;
        int floatMode = 0;
        float floatSpace = 0, floatWidth = 0, ignoreLinesHeight = 0;

        applyIndent(page);

        // the indent is kept only at a chapter start that is neither centered (1) nor end-aligned (4)
        if (chapter.getCode() != -1000 || textAlignCode == 1 || textAlignCode == 4) {
            indent = 0;
        }

        // a floated label takes room beside the first lines
        if ((label = page.getLabel()) != null) {
            CssStyle labelStyle = page.getStyle(styleIndex);
            floatMode = labelStyle.getFloatMode();

            float labelWidthPercent = labelStyle.getWidthPercent();
            float[] labelImageSize = textRenderer.getBitmapSize(label);
            // The width share is taken of the whole contentWidth, not of the paragraph's
            // contentWidth2.
            floatWidth = contentWidth * labelWidthPercent;

            floatSpace = floatWidth + labelStyle.getMarginRightValue() + labelStyle.getMarginLeftValue() + labelStyle.getBorderLeftWidth() + labelStyle.getBorderRightWidth();
            // labelHeight keeps the label's aspect ratio at floatWidth. Example: text measured 200
            // by 50 with floatWidth 100 gives 25, plus vertical margins and borders.
            labelHeight = labelImageSize[1] * floatWidth / labelImageSize[0] + labelStyle.getMarginTopValue() + labelStyle.getMarginBottomValue() + labelStyle.getBorderTopWidth() + labelStyle.getBorderBottomWidth();
        }

        CssStyle style = page.getHighlightStyle(styleIndex);

        float lineHeight2 = 0;
        if (style.hasLineHeight()) {
            lineHeight2 = style.getLineHeightValue();
        }

        float marginLeft = 0, marginRight = 0;
        if (style.hasMarginLeft()) marginLeft = style.getMarginLeftValue();
        if (style.hasMarginRight()) marginRight = style.getMarginRightValue();

        float borderLeft = 0, borderRight = 0;
        if (style.hasBorderLeftWidth()) borderLeft = style.getBorderLeftWidth();
        if (style.hasBorderRightWidth()) borderRight = style.getBorderRightWidth();

        float paddingLeft = 0, paddingRight = 0;
        if (style.hasPaddingLeft()) paddingLeft = style.getPaddingLeftValue();
        if (style.hasPaddingRight()) paddingRight = style.getPaddingRightValue();

        float maxContentWidth = 0;

        // Example: contentWidth2 600 with margins 10, borders 1 and padding 5 on each side leaves
        // 568.
        maxContentWidth = contentWidth2 - marginLeft - marginRight - borderLeft - borderRight - paddingLeft - paddingRight;

        TextElement element;
        Paint plainPaint = new Paint();

        float textSize = plainPaint.getTextSize();
        float[] lineSize;

        Vector<TextRun> lines = new Vector<TextRun>();
        TextRun currentLine = null;

        int elements = page.getElementCount();

        // The first line starts with the indent already counted as used width.
        float currentLineWidth = indent;
        float maxAscent = 0;
        float maxDescent = 0;

        Paint.FontMetrics fm;
        float[] bitmapSize = new float[2];

        // bitmap must be set before layout; its size is read even when no comment element follows.
        bitmapSize[0] = indicatorBitmap.getWidth();
        bitmapSize[1] = indicatorBitmap.getHeight();

        // measure every element and group the elements that must not be broken apart
        for (int i = 0; i < elements; i++) {
            element = page.getElement(i);

            element.baseline = 0;
            element.wrapAfter = false;

            float descent = 0;
            float elementHeight = 0;

            if (element.isTextType()) {
                Paint elementPaint = getPaint(element.getStyle(styleIndex), element.isEnglish());
                String elementText = String.valueOf(element.character);
                element.width = elementPaint.measureText(elementText);
                // Punctuation measuring under 2 with the element's paint is measured again with a
                // plain Paint at the same text size, keeping the larger width; the size is set
                // only when it changes.
                if (element.width < 2 && (element.type == TextElement.ElementType.PUNCTUATION || element.type == TextElement.ElementType.LEFT_PUNCTUATION)) {
                    float newTextSize = elementPaint.getTextSize();
                    if (textSize != newTextSize) {
                        textSize = newTextSize;
                        plainPaint.setTextSize(textSize);
                    }
                    element.width = Math.max(element.width, plainPaint.measureText(elementText));
                }

                fm = elementPaint.getFontMetrics();

                descent = fm.descent;
                // offsetX keeps the descent; the word-splitting code reads it back as the
                // element's baseline.
                element.offsetX = fm.descent;
                element.offsetY = -fm.ascent;
                elementHeight = fm.descent - fm.ascent;
                element.height = elementHeight;
            } else if (element.type == TextElement.ElementType.COMMENT) {
                element.width = bitmapSize[0];
                element.height = bitmapSize[1];
                elementHeight = bitmapSize[1];
            } else if (element.type == TextElement.ElementType.IMAGE) {
                lineSize = getImageSize(element.imageUrl);

                // Images are scaled to the width left after the indent and to the page height less
                // one lineSpacing above and below.
                lineSize = fitImageSize(lineSize[0], lineSize[1], contentWidth2 - indent, contentHeight - 2 * lineSpacing);
                element.width = lineSize[0];
                element.height = lineSize[1];
                elementHeight = lineSize[1];
            }

            if (element.type == TextElement.ElementType.ENGLISH) {
                if (currentLine == null) {
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.ENGLISH;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.LEFT_PUNCTUATION) {
                    currentLine.charType = TextRun.LineCharType.ENGLISH;
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType != TextRun.LineCharType.ENGLISH) {
                    lines.add(currentLine);
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.ENGLISH;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else {
                    // A run wider than a line is cut into several groups; until a group has been
                    // closed, the indent is taken off the limit.
                    if (currentLine.totalWidth + element.width > (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth)) {
                        lines.add(currentLine);
                        currentLine = new TextRun();
                        currentLine.charType = TextRun.LineCharType.ENGLISH;
                        currentLine.addElement(element, i);
                        currentLine.baseline = descent;
                        currentLine.lineHeight = elementHeight;
                    } else {
                        currentLine.addElement(element, i);
                        if (descent > currentLine.baseline) {
                            currentLine.baseline = descent;
                        }
                        if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                    }
                }
            } else if (element.type == TextElement.ElementType.DIGIT) {
                if (currentLine == null) {
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.DIGIT;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.LEFT_PUNCTUATION) {
                    currentLine.charType = TextRun.LineCharType.DIGIT;
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType != TextRun.LineCharType.DIGIT) {
                    lines.add(currentLine);
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.DIGIT;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else {
                    if (currentLine.totalWidth + element.width > (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth)) {
                        lines.add(currentLine);
                        currentLine = new TextRun();
                        currentLine.charType = TextRun.LineCharType.DIGIT;
                        currentLine.addElement(element, i);
                        currentLine.baseline = descent;
                        currentLine.lineHeight = elementHeight;
                    } else {
                        currentLine.addElement(element, i);
                        if (descent > currentLine.baseline) {
                            currentLine.baseline = descent;
                        }
                        if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                    }
                }
            } else if (element.type == TextElement.ElementType.PUNCTUATION) {
                if (currentLine == null) {
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.DIGIT && (element.character == '，' || element.character == ',' || element.character == '.') && i < elements - 1 && page.getElement(i + 1).isDigit() && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.DIGIT && (i == elements - 1 || (i < elements - 1 && !page.getElement(i + 1).isDigit())) && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.ENGLISH && (element.character == '’' || element.character == '.') && i < elements - 1 && page.getElement(i + 1).isEnglish() && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.ENGLISH && (i == elements - 1 || (i < elements - 1 && !page.getElement(i + 1).isEnglish())) && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.NORMAL && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else {
                    lines.add(currentLine);
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                }
            } else if (element.type == TextElement.ElementType.LEFT_PUNCTUATION) {
                // An opening mark always starts a new group.
                if (currentLine == null) {
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.LEFT_PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else {
                    lines.add(currentLine);
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.LEFT_PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                }
            } else {
                if (currentLine == null) {
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.NORMAL;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.ENGLISH && (element.character == '\'' || element.character == '-') && i < elements - 1 && page.getElement(i + 1).isEnglish() && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextRun.LineCharType.LEFT_PUNCTUATION) {
                    currentLine.charType = TextRun.LineCharType.NORMAL;
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else {
                    lines.add(currentLine);
                    currentLine = new TextRun();
                    currentLine.charType = TextRun.LineCharType.NORMAL;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                }
            }
        }

        if (currentLine != null) lines.add(currentLine);

        TextLine segment;
        int startIndex = 0;
        TextRun line;
        int groupCount = lines.size();
        int numberOfSpaces = 0;

        boolean styleBold = isFontBold();
        boolean atBeginningOfChapter = chapter.getCode() == -1000;

        int j;

        // fill the groups into lines of the available width
        for (int k = 0; k < groupCount; k++) {
            line = lines.get(k);

            // Lines beside a floated label lose floatSpace until the total added to
            // ignoreLinesHeight reaches labelHeight.
            float maxLineWidth = (floatWidth > 0 && ignoreLinesHeight < labelHeight) ? (maxContentWidth - floatSpace) : maxContentWidth;

            if (((currentLineWidth + line.totalWidth) <= maxLineWidth)) {
                // Within groups, baseline holds the largest descent and lineHeight the largest
                // height, so maxDescent and maxAscent collect those two values for the line.
                if (line.baseline > maxDescent) maxDescent = line.baseline;
                if (line.lineHeight > maxAscent) maxAscent = line.lineHeight;
                currentLineWidth += line.totalWidth;
            } else {
                // >>>>>>>>>> need to fit and layout prev line
                if (line.charType == TextRun.LineCharType.PUNCTUATION) {
                    boolean split = false;
                    float remainingWidth = currentLineWidth;

                    int count = 0;
                    // verify in case the previous lines are also punctuation
                    float w = 0;
                    // Look back over at most three earlier groups for one that is not punctuation,
                    // so that a punctuation mark does not open a line; the mark and the groups
                    // before it move down together.
                    for (j = k - 1; j >= 0 && count < 3; j--) {
                        TextRun line3 = lines.get(j);
                        w += line3.totalWidth;

                        if (line3.charType != TextRun.LineCharType.PUNCTUATION) {
                            // With k equal to 1 the only earlier group is the first one; moving it
                            // would leave this line empty.
                            if (k == 1) {
                                split = false;
                            } else if ((w + line.totalWidth) > maxLineWidth) {
                                split = false;
                            } else {
                                // remainingWidth is what stays on this line; it must be positive
                                // or nothing would be left to commit.
                                remainingWidth = currentLineWidth - w;
                                split = remainingWidth > 0;
                            }
                            break;
                        } else if (count == 2) {
                            remainingWidth = currentLineWidth - w;
                            split = remainingWidth > 0;
                            break;
                        }
                        count++;
                    }

                    if (!split) {
                        k--;    // the current group starts the next line
                    } else {
                        // the groups from j on move to the next line together with the punctuation
                        k = j - 1;
                        currentLineWidth = remainingWidth;
                    }
                } else if (line.charType == TextRun.LineCharType.ENGLISH) {
                    int break0 = 0;
                    // A hyphen's width is reserved up front so the head of a split word still fits
                    // once a hyphen follows it. Example: currentLineWidth 500, hyphenWidth 6,
                    // limit 540 and letters 10 wide give 516, 526, 536, then 546 overflows, so
                    // break0 = 3.
                    float wordWidth = currentLineWidth + hyphenWidth;

                    for (j = 0; j < (line.endIndex - line.startIndex + 1); j++) {
                        element = page.getElement(line.startIndex + j);
                        if (wordWidth + element.width > (floatWidth > 0 && ignoreLinesHeight < labelHeight ? maxContentWidth - floatSpace : maxContentWidth)) {
                            break0 = j;
                            break;
                        } else {
                            wordWidth += element.width;
                        }
                    }
                    // Since the group already overflowed without the hyphen reserve, break0 of 0
                    // means not even the first letter fits, so the whole word moves down.
                    if (break0 == 0) {
                        k--;
                    } else {
                        StringBuffer word = new StringBuffer();
                        for (int m = 0; m < (line.endIndex - line.startIndex + 1); m++) {
                            word.append(page.getElement(line.startIndex + m).character);
                        }

                        // The whole group's characters are hyphenated, so break0 and the mask
                        // share the same word indices.
                        BreakMask mask = Hyphenator.getInstance().hyphenate(word.toString());
                        if (mask.isBreakAt(break0)) {
                            // split the word: the head stays on this line, the tail starts the next one
                            TextRun head = new TextRun();
                            head.charType = TextRun.LineCharType.ENGLISH;
                            for (int m = 0; m < break0; m++) {
                                element = page.getElement(line.startIndex + m);
                                head.addElement(element, line.startIndex + m);

                                if (element.offsetX > head.baseline) head.baseline = element.offsetX;
                                if (element.height > head.lineHeight) head.lineHeight = element.height;

                                if (m == break0 - 1) {
                                    // A head already ending in '-' needs no added hyphen, so the
                                    // reserved width is given back; otherwise wrapAfter marks the
                                    // break after this element.
                                    if (element.character == '-') {
                                        wordWidth -= hyphenWidth;
                                    } else {
                                        element.wrapAfter = true;
                                    }
                                }
                            }

                            // The head never went through the fitting branch, so its descent and
                            // height are merged into the line here.
                            if (head.baseline > maxDescent) maxDescent = head.baseline;
                            if (head.lineHeight > maxAscent) maxAscent = head.lineHeight;

                            TextRun tail = new TextRun();
                            tail.charType = TextRun.LineCharType.ENGLISH;
                            for (int m = break0; m < (line.endIndex - line.startIndex + 1); m++) {
                                element = page.getElement(line.startIndex + m);
                                tail.addElement(element, line.startIndex + m);
                                if (element.offsetX > tail.baseline) tail.baseline = element.offsetX;
                                if (element.height > tail.lineHeight) tail.lineHeight = element.height;
                            }

                            // Group k is replaced by head and tail and groupCount grows by one; k
                            // stays, so the line below ends at the head and the tail is the next
                            // group laid out.
                            lines.remove(k);
                            lines.add(k, head);
                            lines.add(k + 1, tail);
                            currentLineWidth = wordWidth;
                            groupCount++;
                        } else {
                            // fall back to the nearest earlier hyphenation point
                            int hp = findPreviousBreak(mask, break0);
                            if (hp > 0) {
                                // Elements from hp up to break0 move to the tail, so their widths
                                // come back out of wordWidth.
                                for (int m = hp; m < break0; m++) {
                                    element = page.getElement(line.startIndex + m);
                                    wordWidth -= element.width;
                                }
                                TextRun head = new TextRun();
                                head.charType = TextRun.LineCharType.ENGLISH;
                                for (int m = 0; m < hp; m++) {
                                    element = page.getElement(line.startIndex + m);
                                    head.addElement(element, line.startIndex + m);

                                    if (element.offsetX > head.baseline) head.baseline = element.offsetX;
                                    if (element.height > head.lineHeight) head.lineHeight = element.height;

                                    if (m == hp - 1) {
                                        if (element.character == '-') {
                                            wordWidth -= hyphenWidth;
                                        } else {
                                            element.wrapAfter = true;
                                        }
                                    }
                                }

                                if (head.baseline > maxDescent) maxDescent = head.baseline;
                                if (head.lineHeight > maxAscent) maxAscent = head.lineHeight;

                                TextRun tail = new TextRun();
                                tail.charType = TextRun.LineCharType.ENGLISH;
                                for (int m = hp; m < (line.endIndex - line.startIndex + 1); m++) {
                                    element = page.getElement(line.startIndex + m);
                                    tail.addElement(element, line.startIndex + m);
                                    if (element.offsetX > tail.baseline) tail.baseline = element.offsetX;
                                    if (element.height > tail.lineHeight) tail.lineHeight = element.height;
                                }

                                lines.remove(k);
                                lines.add(k, head);
                                lines.add(k + 1, tail);
                                currentLineWidth = wordWidth;
                                groupCount++;
                            } else {
                                // No earlier hyphenation point: the whole word starts the next
                                // line.
                                k--;
                            }
                        }
                    }
                } else {
                    // Any other group that does not fit starts the next line whole.
                    k--;
                }

                float margins = 0;

                // A CSS line height taller than the tallest group is split evenly above and below;
                // otherwise lineSpacing is used. The result scales by maxPages percent, so the
                // default 100 leaves it unchanged. Example: lineHeight2 40, tallest group 30 and
                // maxPages 150 give 5 * 1.5 = 7.5 on each side.
                if (lineHeight2 > maxAscent) margins = (lineHeight2 - maxAscent) / 2;
                else margins = lineSpacing;

                margins = margins * ((float)maxPages / 100);

                // After the branches above, k is always the last group kept on this line.
                segment = new TextLine(startIndex, lines.get(k).endIndex, pageNumber, marginLeft + borderLeft + paddingLeft, 0, currentLineWidth, maxAscent, maxDescent, margins, margins);

                // startIndex 0 marks the paragraph's first line: it takes the indent, and the top
                // margin, border and padding go into leftBorder, rightPadding and leftPadding.
                if (startIndex == 0) {
                    segment.setHorizontalPadding(true);
                    segment.marginLeft += indent;
                    segment.marginRight -= indent;

                    if (style.hasMarginTop()) {
                        segment.leftBorder = style.getMarginTopValue();
                    }
                    if (style.hasBorderTopWidth()) {
                        segment.rightPadding = style.getBorderTopWidth();
                    }
                    if (style.hasPaddingTop()) {
                        segment.leftPadding = style.getPaddingTopValue();
                    }

                    // extra spacing at a chapter start after an underlined paragraph
                    if (styleBold && atBeginningOfChapter && !page.isUnderlined()) {
                        if (page.index > 0) {
                            TextPage prevPage = chapter.getPage(page.index - 1);
                            if (prevPage != null && prevPage.isUnderlined()) {
                                segment.setExtraSpacing(indentWidth);
                            }
                        }
                    }
                }

                float lostw = (floatWidth > 0 && ignoreLinesHeight < labelHeight ? maxContentWidth - floatSpace : maxContentWidth) - currentLineWidth;
                float spreadWidth;
                // substract spaces that wraps line end
                element = page.getElement(segment.startIndex);
                // A space at the line start gets zero width and its width joins the spread;
                // numberOfSpaces then skips it when counting gaps.
                if (element.character == ' ') {
                    numberOfSpaces++;
                    spreadWidth = element.width + lostw;
                    element.width = 0;
                } else {
                    spreadWidth = lostw;
                }

                int lastGroup;
                element = page.getElement(segment.endIndex);
                // A trailing space is zeroed the same way and its group is left out of the gap
                // count.
                if (element.character == ' ') {
                    spreadWidth += element.width;
                    element.width = 0;
                    lastGroup = k - 1;
                } else {
                    lastGroup = k;
                }

                // justify: spread the leftover width over the gaps between the groups
                j = lastGroup - numberOfSpaces;
                if (j > 0) {
                    float spaceWidth = spreadWidth / j;
                    for (int m = 0; m < j; m++) {
                        line = lines.get(m + numberOfSpaces);

                        element = page.getElement(line.endIndex);
                        // baseline on a group's last element is reused here as the extra gap after
                        // it; the measuring pass reset it to 0 for every element.
                        element.baseline = spaceWidth;
                    }
                    // Only lines that were spread add the leftover width to marginRight; a line of
                    // a single group keeps it unassigned.
                    segment.marginRight += lostw;
                }

                segment.setChapter(chapter);
                page.addSegment(segment);

                if (ignoreLinesHeight < labelHeight) {
                    // floatMode 1 moves the line right past the label.
                    if (floatMode == 1)
                        segment.marginLeft += floatSpace;

                    // Lines keep losing floatSpace until this running total reaches labelHeight.
                    ignoreLinesHeight += (segment.getWidth() + segment.marginBottom) + segment.getHeight();
                }

                maxDescent = maxAscent = 0;
                currentLineWidth = 0;
                // k + 1 always exists here: it is the group pushed down, group j, or the tail of a
                // split word.
                startIndex = lines.get(k + 1).startIndex;
                numberOfSpaces = k + 1;
            }
        }

        // finalize by committing a line to the end
        if (currentLineWidth > 0) {
            float margins = 0;
            if (lineHeight2 > maxAscent) margins = (lineHeight2 - maxAscent) / 2;
            else margins = lineSpacing;

            margins = margins * ((float)maxPages / 100);

            // The last line always ends at the paragraph's last element.
            segment = new TextLine(startIndex, elements - 1, pageNumber, marginLeft + borderLeft + paddingLeft, 0, currentLineWidth, maxAscent, maxDescent, margins, margins);
            segment.setVerticalPadding(true);

            // The bottom margin, border and padding go into topBorder, bottomPadding and
            // topPadding; without a bottom margin, block types 31 to 36 take lineHeight and all
            // others columnGap.
            if (style.hasMarginBottom()) {
                segment.topBorder = style.getMarginBottomValue();
            } else {
                byte blockType = page.getType();
                if (blockType != 31 && blockType != 32 && blockType != 33 && blockType != 34 && blockType != 35 && blockType != 36) {
                    segment.topBorder = columnGap;
                } else {
                    segment.topBorder = lineHeight;
                }
            }

            if (style.hasBorderBottomWidth()) {
                segment.bottomPadding = style.getBorderBottomWidth();
            }

            if (style.hasPaddingBottom()) {
                segment.topPadding = style.getPaddingBottomValue();
            }

            // A paragraph that fits on one line gets the first-line values here too; the
            // chapter-start extra spacing is only applied in the loop above.
            if (startIndex == 0) {
                segment.setHorizontalPadding(true);
                segment.marginLeft += indent;
                segment.marginRight -= indent;

                if (style.hasMarginTop()) {
                    segment.leftBorder = style.getMarginTopValue();
                }
                if (style.hasBorderTopWidth()) {
                    segment.rightPadding = style.getBorderTopWidth();
                }
                if (style.hasPaddingTop()) {
                    segment.leftPadding = style.getPaddingTopValue();
                }
            }

            // substract spaces that wraps line end
            float lostw = (floatWidth > 0 && ignoreLinesHeight < labelHeight ? (maxContentWidth - floatSpace) : maxContentWidth) - currentLineWidth;
            element = page.getElement(segment.startIndex);
            if (element.character == ' ') {
                lostw += element.width;
                element.width = 0;
            }

            element = page.getElement(segment.endIndex);
            if (element.character == ' ') {
                lostw += element.width;
                element.width = 0;
            }

            // 4: end-aligned, 1: centered
            if (textAlignCode == 4) {
                segment.marginLeft += lostw;
            } else if (textAlignCode == 1) {
                segment.marginLeft += lostw / 2;
            }

            segment.setChapter(chapter);
            page.addSegment(segment);

            if (ignoreLinesHeight < labelHeight) {
                if (floatMode == 1)
                    segment.marginLeft += floatSpace;
                ignoreLinesHeight += (segment.getWidth() + segment.marginBottom) + segment.getHeight();
            }
        }

        // stretch the last line when the text is shorter than the label
        if (floatWidth > 0 && ignoreLinesHeight < labelHeight) {
            segment = page.getSegment(page.getSegmentCount() - 1);
            segment.topBorder += labelHeight - ignoreLinesHeight;
        }

        // The page receives the label's horizontal space, its height and the height covered beside
        // it.
        page.setMargins(floatSpace, labelHeight, ignoreLinesHeight);
    }
    /**
     * 向前查找上一个断点位置
     */
    private int findPreviousBreak(BreakMask mask, int index) {
        // Index 0 is never tested. It is returned both for a break at 0 and when no break is
        // found. For example, index 5 with breaks at 0 and 2 returns 2.
        int i = index - 1;
        while (i > 0) {
            if (mask.isBreakAt(i)) return i;
            i--;
        }
        return 0;
    }
    /**
     * 判断文本是否以"\u56fe"或"figure"开头
     */
    private boolean hasImage(String text) {
        boolean flag = false;
        if (text != null) {
            if (text.startsWith("\u56fe")) {
                flag = true;
            } else if (text.length() >= 6 &&
                    text.substring(0, 6).equalsIgnoreCase("figure"))
                flag = true;
        }
        return flag;
    }
    private void layoutLines(TextPage page, Chapter chapter, int offset) {
        CssStyle style = page.getStyle(styleIndex);
        //排版行内的文本
        float lineSpacing = 0.0f;
        if (style.hasLineHeight()) {
            lineSpacing = style.getLineHeightValue();
        } else {
            lineSpacing = 0.0f;
        }

        float marginLeft = 0;
        if (style.hasMarginLeft()) {
            marginLeft = style.getMarginLeftValue();
        }

        if (style.hasMarginRight()) {
            style.getMarginRightValue();
        }

        float borderLeft = 0;
        if (style.hasBorderLeftWidth()) {
            borderLeft = style.getBorderLeftWidth();
        }

        if (style.hasBorderRightWidth()) {
            style.getBorderRightWidth();
        }

        float paddingLeft = 0;
        if (style.hasPaddingLeft()) {
            paddingLeft = style.getPaddingLeftValue();
        }

        if (style.hasPaddingRight()) {
            style.getPaddingRightValue();
        }

        TextElement textElement;
        float lineWidth = 0;
        float charHeight = 0;
        float yOffset = 0;
        float yOffset2 = 0;
        float maxDescent = 0;

        int lineStart = 0;
        int count = page.getElementCount();
        float initOffset = 0.0f;
        Paint paint;
        int indent = 0;
        // A tab indents by four widths of "a" in the page's normal paint, whatever the element's
        // own font.
        float token = getPaint(style, true).measureText("a");
        for (int i = 0; i < count; i++) {
            textElement = page.getElement(i);
            if (textElement.isTextType()) {
                paint = getPaint(textElement.getStyle(styleIndex), textElement.getStyle(styleIndex).isBold());
                textElement.width = paint.measureText(String.valueOf(textElement.character));

                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                yOffset2 = fontMetrics.descent;
                textElement.offsetX = fontMetrics.descent;
                textElement.offsetY = -fontMetrics.ascent;
                charHeight = fontMetrics.descent - fontMetrics.ascent;
                textElement.height = charHeight;
            }
            // Non-text elements add their own width. Their height and descent are those of the
            // last text element measured before them.
            lineWidth += textElement.width;
            if (charHeight > yOffset) yOffset = charHeight;
            if (yOffset2 > maxDescent) maxDescent = yOffset2;
            // The '\n' element is the last element of the line it closes. Indent, width and height
            // then restart for the next line.
            if (textElement.character == '\n') {
                // Half of the spare line height goes above the line and half below. When the
                // style's line height is no taller than the tallest character, lineHeight is used
                // instead. With maxPages at 100, the factor is 1. For example, line height 30 and
                // tallest char 20 give 5 above and 5 below.
                float scale = lineSpacing > yOffset ? (lineSpacing - yOffset) / 2 : this.lineHeight;
                float topPadding = scale * ((float) maxPages / 100);
                float botPadding = scale * ((float) maxPages / 100);
                TextLine line = new TextLine(lineStart, i, offset, indent + marginLeft + borderLeft + paddingLeft, initOffset, lineWidth, yOffset, maxDescent, botPadding, topPadding);
                line.setChapter(chapter);
                page.addSegment(line);
                lineStart = i + 1;
                indent = 0;
                lineWidth = 0;

                yOffset = 0;
                maxDescent = 0;
            } else if (textElement.character == '\t') {
                indent += token * 4;
            }
        }

        // Text after the last '\n' becomes a final line ending at the last element. A page with no
        // elements gets no line.
        if (lineStart < count) {
            float scale = lineSpacing > yOffset ? (lineSpacing - yOffset) / 2 : this.lineHeight;
            float topPadding = scale * ((float) maxPages / 100);
            float botPadding = scale * ((float) maxPages / 100);
            TextLine line = new TextLine(lineStart, count - 1, offset, indent + marginLeft + borderLeft + paddingLeft, initOffset, lineWidth, yOffset, maxDescent, botPadding, topPadding);
            line.setChapter(chapter);
            page.addSegment(line);
        }
    }
    /**
     * 根据不同的元素类型，调整元素的CSS样式值
     *
     * @param page
     */
    private void applyStyleDefaults(TextPage page) {
        // Factors are font size, line height, top padding and bottom margin, each as a multiple of
        // the size. Types not listed keep their style as it is.
        switch (page.getType()) {
            case 0:
            case 15:
            case 21:
            case 38:
            case 42:
                scaleStyleSizes(page, 1.0f, 1.9f, 0, 1.8f);
                break;
            case 31:
                scaleStyleSizes(page, 1.6f, 1.3f, 1.2f, 2.6f);
                break;
            case 32:
                scaleStyleSizes(page, 1.3f, 1.3f, 0, 1.0f);
                break;
            case 33:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 34:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 35:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 36:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            default:
                break;
        }
    }
    /*--------------------------布局基本信息-------------------------------*/

    /**
     * 单位转换，根据类型计算当前对象参数值，目前只支持px和em
     *
     * @param page
     * @param factorH //字号的转换系数
     * @param factorI //行高的转换系数
     * @param factorT //上边距的转换系数
     * @param factorB //下边距的转换系数
     */
    private void scaleStyleSizes(TextPage page, float factorH, float factorI, float factorT, float factorB) {
        CssStyle style = page.getStyle(styleIndex);
        float fontSize = 0;
        if (style.hasFontSize()) {
            Pair<Float, String> fontSizeSet = style.getFontSizeValue();
            if (fontSizeSet != null && fontSizeSet.first > 0) {
                if (fontSizeSet.second.equals("px")) {
                    fontSize = fontSizeSet.first;
                } else if (fontSizeSet.second.equals("em")) {
                    fontSize = fontSizeSet.first * this.textSize;
                }
            }
        }
        // Without a usable px or em size, the font size is the base text size times factorH. The
        // lengths below resolve their em units against this font size, not the base size. For
        // example, with textSize 16 and a font of 1.5em, a 0.5em margin becomes 12.
        if (fontSize <= 0) fontSize = this.textSize * factorH;

        if (style.hasLineHeight()) {
            Pair<Float, String> lineHeightSet = style.getLineHeight();
            style.setLineHeightValue(resolveLength(lineHeightSet, fontSize));
        }

        if (style.hasTextIndent()) {
            Pair<Float, String> textIndentSet = style.getTextIndent();
            style.setTextIndentValue(resolveLength(textIndentSet, fontSize));
        }

        if (style.hasMarginLeft()) {
            Pair<Float, String> sizeSet = style.getMarginLeft();
            style.setMarginLeftValue(resolveLength(sizeSet, fontSize));
        }

        if (style.hasMarginRight()) {
            Pair<Float, String> sizeSet = style.getMarginRight();
            style.setMarginRightValue(resolveLength(sizeSet, fontSize));
        }

        if (style.hasMarginTop()) {
            Pair<Float, String> sizeSet = style.getMarginTop();
            style.setMarginTopValue(resolveLength(sizeSet, fontSize));
        }

        if (style.hasMarginBottom()) {
            Pair<Float, String> sizeSet = style.getMarginBottom();
            style.setMarginBottomValue(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingLeft()) {
            Pair<Float, String> sizeSet = style.getPaddingLeft();
            style.setPaddingLeftValue(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingRight()) {
            Pair<Float, String> sizeSet = style.getPaddingRight();
            style.setPaddingRightValue(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingTop()) {
            Pair<Float, String> sizeSet = style.getPaddingTop();
            style.setPaddingTopValue(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingBottom()) {
            Pair<Float, String> sizeSet = style.getPaddingBottom();
            style.setPaddingBottomValue(resolveLength(sizeSet, fontSize));
        }

        // Defaults are filled in only for values the style does not set. Top padding gets a
        // default only on type 31, so factorT is ignored for the other types.
        if (!style.hasLineHeight()) {
            style.setLineHeightValue(fontSize * factorI);
        }

        if (page.getType() == 31 && !style.hasPaddingTop()) {
            style.setPaddingTopValue(fontSize * factorT);
        }

        if (!style.hasMarginBottom()) {
            style.setMarginBottomValue(fontSize * factorB);
        }
    }
    /**
     * 将px或em单位的长度转换为像素值
     *
     * @param fontSize
     * @param selfSize
     * @return
     */
    private float resolveLength(Pair<Float, String> fontSize, float selfSize) {
        if (fontSize != null && fontSize.first > 0) {
            if (fontSize.second.equals("px")) {
                return fontSize.first;
            } else if (fontSize.second.equals("em")) {
                return fontSize.first * selfSize;
            }
        }
        return 0;
    }
    /**
     * 计算元素的字号
     *
     * @param page
     * @return
     */
    private float resolveFontSize(CssStyle page) {
        float fontSize = 0;
        if (page.hasFontSize()) {
            Pair<Float, String> fontSizeSet = page.getFontSizeValue();
            if (fontSizeSet != null && fontSizeSet.first > 0) {
                if (fontSizeSet.second.equals("px")) {
                    fontSize = fontSizeSet.first;
                } else if (fontSizeSet.second.equals("em")) {
                    fontSize = fontSizeSet.first * this.textSize;
                }
            } else {
                // Keywords are used only when the explicit size is missing or not positive. They
                // step the base size by -6 to +6. The smaller steps never go below 1; a base size
                // of 5 with keyword 1 gives 1.
                switch (page.getFontSize()) {
                    case 1:
                        fontSize = this.textSize - 6;
                        if (fontSize <= 0) fontSize = 1;
                        break;
                    case 2:
                        fontSize = this.textSize - 4;
                        if (fontSize <= 0) fontSize = 1;
                        break;
                    case 4:
                        fontSize = this.textSize - 2;
                        if (fontSize <= 0) fontSize = 1;
                        break;
                    case 8:
                        fontSize = this.textSize;
                        break;
                    case 16:
                        fontSize = this.textSize + 2;
                        break;
                    case 32:
                        fontSize = this.textSize + 4;
                        break;
                    case 64:
                        fontSize = this.textSize + 6;
                        break;
                }
            }
        }
        // A size that is still zero, including from a unit other than px or em, falls back to a
        // multiple of the base size chosen by tag type.
        if (fontSize <= 0) {
            switch (page.getType()) {
                case 6:
                    fontSize = this.textSize * 1.6f;
                    break;
                case 7:
                    fontSize = this.textSize * 1.3f;
                    break;
                case 8:
                    fontSize = this.textSize * 1.1f;
                    break;
                case 9:
                    fontSize = this.textSize * 1.1f;
                    break;
                case 10:
                    fontSize = this.textSize * 1.1f;
                    break;
                case 11:
                    fontSize = this.textSize * 1.1f;
                    break;
                default:
                    fontSize = this.textSize * 1.0f;
                    break;
            }
        }
        return fontSize;
    }
    /**
     * Writes the result into the indent field instead of returning it.
     */
    private void applyIndent(TextPage page) {
        switch (page.getType()) {
            case 0:
            case 15:
                CssStyle style = page.getStyle(styleIndex);
                // CSS text-indent wins over the automatic indent. The automatic indent is two
                // characters of the first element's font size, or twice the base size when that
                // element or its style is missing. A 16px font gives 32.
                if (style.hasTextIndent() && this.autoIndent) {
                    this.indent = style.getTextIndentValue();
                } else if (this.autoIndent) {
                    TextElement element = page.getElement(0);
                    if (element != null && element.getStyle(styleIndex) != null)
                        this.indent = resolveFontSize(element.getStyle(styleIndex)) * 2;
                    else
                        this.indent = this.textSize * 2;
                } else {
                    this.indent = 0;
                }
                break;
            case 21:
                this.indent = 0;
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                style = page.getStyle(styleIndex);
                if (style.hasTextIndent()) {
                    this.indent = style.getTextIndentValue();
                } else {
                    this.indent = 0;
                }
                break;
            case 38:
                this.indent = 0;
                break;
            default:
                this.indent = 0;
                break;
        }
    }
    /*--------------------------处理图片相关-------------------------------*/

    private TextLine buildImageBlock(TextPage page, float width, float height) {

        float[] size = null;
        // The intrinsic size is fetched only when the stored width or height is 0. The stored
        // values are then scaled to the available width and height.
        if (page.getLeftPadding() == 0 || page.getRightPadding() == 0) {
            size = getImageSize(page.getImageSource(0));
            page.setPadding(size[0], size[1]);
        }
        size = fitImageSize(page.getLeftPadding(), page.getRightPadding(), width, height);

        float leftPadding = 0;
        CssStyle style = page.getStyle(styleIndex);
        if (style.hasMarginTop()) {
            float padding = style.getMarginTopValue();
            leftPadding += padding;
        }
        float bottomPadding = 0;
        if (style.hasMarginBottom()) {
            float padding = style.getMarginBottomValue();
            bottomPadding += padding;
        } else {
            bottomPadding += this.lineSpacing;
        }

        // The bottom gap comes from margin-bottom, then the lineSpacing field, then lineHeight
        // when both are 0.
        if (bottomPadding == 0) bottomPadding = lineHeight;

        // Here padding is the field, not the block locals above. An image that exactly fills the
        // content height drops its bottom gap so it fits one page.
        if (size[1] + 2 * padding == this.contentHeight) {
            bottomPadding = 0;
        }

        return new TextLine(0, 0, 0, 0, 0, size[0] + 2 * padding, size[1] + 2 * padding, 0, leftPadding, bottomPadding);
    }
    /*--------------------------加载缓存相关-------------------------------*/

    /**
     * 获取图片尺寸
     *
     * @param imgChapterId
     * @return
     */
    private float[] getImageSize(String imgChapterId) {
        return textRenderer.getBitmapSize(imgChapterId);
    }
    /**
     * 按比例缩放图片尺寸，使其不超过最大宽高
     */
    private float[] fitImageSize(float width, float height, float maxWidth, float maxHeight) {
        // Only shrinks, and keeps the aspect ratio using the larger overflow. For example, 800x600
        // into 400x400 gives ratios 2 and 1.5, so the result is 400x300.
        float scaleX = width / maxWidth;
        float scaleY = height / maxHeight;
        if ((scaleX > 1) || (scaleY > 1)) {
            if (scaleX > scaleY) {
                width = maxWidth;
                height = height / scaleX;
            } else {
                width = width / scaleY;
                height = maxHeight;
            }
        }
        return new float[]{width, height};
    }
    /**
     * 取得图片，先查缓存，未命中或已回收时重新加载并放入缓存
     */
    private Bitmap loadBitmap(String imgChapterId, float maxWidth, float maxHeight) {
        if (TextUtils.isEmpty(imgChapterId)) return null;
        Bitmap bitmap = bitmapCache.get(imgChapterId);
        // A recycled bitmap is treated as a miss and loaded again. A null result is not cached, so
        // the next call tries again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = textRenderer.getScaledBitmap(imgChapterId, maxWidth, maxHeight);
            if (bitmap != null) bitmapCache.put(imgChapterId, bitmap);
        }
        return bitmap;
    }
    /**
     * The book-level annotation is added before the chapter's own annotations.
     */
    private void addDecorations(Chapter chapter) {
        if (bookModel != null) chapter.addAnnotation(bookModel);
        if (annotations != null) {//获取该章节的标注并添加到章节中
            List<Annotation2> annons = annotations.findRanges(chapter.getTitle(), chapter.getIndex());
            if (annons != null) {
                for (Annotation2 a : annons) {
                    chapter.addAnnotation(a);
                }
            }
        }
    }
    @Override
    public void rebuildAnnotations() {
        // Only chapters listed in loadingChapters and still in the cache get their annotations
        // rebuilt.
        for (int i = 0; i < loadingChapters.size(); i++) {
            String key = loadingChapters.get(i);
            Chapter chapter = chapterCache.get(key);
            if (chapter != null) {
                chapter.clearAnnotations();
                addDecorations(chapter);
            }
        }
        // After the annotations are rebuilt, the selection is replaced by the match found on the
        // left page. If there is no match, the old object is kept.
        if (activeSelection != null) {
            Annotation2 ann = currentHolder.left.findPositionContaining(activeSelection);
            if (ann != null) activeSelection = ann;
        }
    }
    @Override
    public void reopenCurrentChapter(boolean notifyRefresh) {
        if (currentHolder.hasLeftPage()) {
            String chapterId = currentHolder.getLeftText();
            int index = currentHolder.getLeftIndex();
            Chapter chapter;
            try {
                // A negative index means the chapter is looked up by its id.
                if (index < 0) {
                    chapter = getOrLoadChapter(chapterNavigator.findChapterById(chapterId), false);
                } else {
                    chapter = getOrLoadChapter(chapterNavigator.getChapterAt(index), false);
                }
                if (chapter != null && chapter.isInvalid()) {
                    openPage(chapter, 0, 0, false);
                    // The listener is told only when notifyRefresh is set and the chapter was loaded.
                    if (notifyRefresh) loadListener.onRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void clearSelection() {
        if (currentHolder.hasLeftPage()) {
            String chapterId = currentHolder.getLeftText();
            int index = currentHolder.getLeftIndex();
            int elementIndex = 0;
            // These are read before the chapter loads. If the chapter turns out not loaded, both
            // fall back to 0 and the page opens at its start.
            int paragraphIndex = currentHolder.left.getFirstSegment().pageIndex;
            int startIndex = currentHolder.left.getFirstSegment().startIndex;
            Chapter chapter;
            try {
                if (index < 0) {
                    chapter = getOrLoadChapter(chapterNavigator.findChapterById(chapterId), false);
                } else {
                    chapter = getOrLoadChapter(chapterNavigator.getChapterAt(index), false);
                }
                if (chapter != null) {
                    if (chapter.isInvalid()) {
                        elementIndex = startIndex;
                    } else {
                        paragraphIndex = elementIndex;
                    }
                    openPage(chapter, paragraphIndex, elementIndex, false);
                    loadListener.onRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public synchronized void clearCache() {
        // Opens the chapter after the right page's chapter at its start. Nothing happens when
        // there is none.
        ChapterEntry entry = chapterNavigator.getNextChapter(currentHolder.getRightIndex());
        if (entry != null)
            goToBookmark(entry.uri, entry.index, 0, 0, false, false);
    }
    @Override
    public void goToPreviousChapter() {
        // Opens the chapter before the left page's chapter at its start.
        ChapterEntry entry = chapterNavigator.getPreviousChapter(currentHolder.getLeftIndex());
        if (entry != null)
            goToBookmark(entry.uri, entry.index, 0, 0, false, false);
    }
    /**
     * 定位到一个章节
     */
    @Override
    public void goToChapter(String uri, boolean reload) {
        try {
            ChapterEntry item = chapterNavigator.findChapterById(uri);
            if (item != null) {
                scrollOffset = 0;
                // Scroll offset and history are reset before loading, so even a failed load leaves
                // them cleared.
                clearHistory();
                Chapter chapter = getOrLoadChapter(item, reload);
                if (chapter != null) {
                    // With reload set, the source list is cleared before showing. The chapter always
                    // opens at its start.
                    if (reload) setCachedPages(null);
                    int char_end = 0, page_end = 0;
                    if (chapter.getCode() != -1000) {
                    }
                    openPage(chapter, char_end, page_end, reload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReaderLog.error("NEBookPageFactory", "goToChapter error:" + e.getMessage());
        }
    }
    /**
     * 定位书签
     *
     * @param uri 章节id
     * @param chapterIndex       章节序号，小于0时按章节id查找
     * @param paragraphIndex     段落序号
     * @param offset     段落中的位置
     * @param byCharOffset     是否按元素偏移查找段落中的位置
     * @param reload         传给章节加载的标志
     */
    @Override
    public synchronized void goToBookmark(String uri, int chapterIndex, int paragraphIndex, int offset, boolean byCharOffset, boolean reload) {
        try {
            ChapterEntry item;
            if (chapterIndex < 0) {
                item = chapterNavigator.findChapterById(uri);
            } else {
                item = chapterNavigator.getChapterAt(chapterIndex);
            }
            // The requested position is stored before loading, so it is kept even when loading
            // fails.
            chapterId = uri;
            currentChapterIndex = paragraphIndex;
            currentPageIndex = offset;
            Chapter chapter = getOrLoadChapter(item, reload);
            if (chapter != null) {
                if (reload) setCachedPages(null);
                int page_end = paragraphIndex, char_end = offset;
                // Only a chapter whose offset is -1000 keeps the requested paragraph and element;
                // any other value makes the jump land at paragraph 0, element 0.
                if (chapter.getCode() != -1000) {
                    page_end = 0;
                    char_end = 0;
                }
                // With byCharOffset set, offset is a character offset. It becomes the index of the first
                // text element on that page whose charOffset equals it. If no element matches, the
                // raw offset is passed on as an element index.
                if (byCharOffset) {
                    TextPage page = chapter.getPage(page_end);
                    for (int j = 0; j < page.getElementCount(); j++) {
                        TextElement ele = page.getElement(j);
                        if (ele.isTextType()) {
                            if (ele.charIndex == char_end) {
                                char_end = j;
                                break;
                            }
                        }
                    }
                }
                openPage(chapter, page_end, char_end, reload);
            }
        } catch (Exception e) {
            ReaderLog.error("NEBookPageFactory", "goToBookMark error : " + e.getMessage());
        }
    }
    /**
     * 跳转到章节中的指定进度
     */
    @Override
    public void goToChapterProgress(String uri, float progress) {
        try {
            Chapter chapter = getOrLoadChapter(chapterNavigator.findChapterById(uri), false);
            if (chapter != null) {
                scrollOffset = 0;
                // A zero or negative progress opens the chapter at paragraph 0, element 0.
                clearHistory();
                int paragraphIndex = 0, elementIndex = 0;
                if (progress > 0) {
                    // With offset -1000, the progress is turned into a paragraph and element right
                    // away. Otherwise the chapter id and progress are kept in fields, and the page
                    // opens at its start.
                    if (chapter.getCode() == -1000) {
                        int[] marks = getCharOffsets(uri, progress, chapter);
                        if (marks != null) {
                            paragraphIndex = marks[0];
                            elementIndex = marks[1];
                        }
                    } else {
                        chapterId = uri;
                        progressValue = progress;
                    }
                }

                openPage(chapter, paragraphIndex, elementIndex, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void goToPercentage(float fraction, boolean preload) {
        try {
            // fraction is a share of the whole book. With 10 chapters and fraction = 0.35, nextId is 3 and
            // offset is 0.5, the fraction into that chapter.
            int nextId = (int) (chapterNavigator.getChapterCount() * fraction);
            // fraction = 1.0 would give an index one past the last chapter. It is pulled back to the last
            // chapter, with an offset of 1.0.
            if (nextId == chapterNavigator.getChapterCount()) nextId--;
            float offset = (chapterNavigator.getChapterCount() * fraction - nextId);

            ChapterEntry item = chapterNavigator.getChapterAt(nextId);
            scrollOffset = 0;
            clearHistory();
            goToChapterProgress(item.uri, offset);
            // Preloads the chapters next to the pages just shown, without displaying them.
            if (preload) {
                getOrLoadChapter(chapterNavigator.getNextChapter(currentHolder.left.getLastParagraph().getIndex()), false);
                getOrLoadChapter(chapterNavigator.getPreviousChapter(currentHolder.left.getFirstParagraph().getIndex()), false);
            }
        } catch (Exception e) {
            ReaderLog.error("NEBookPageFactory", "goToPercentage error : " + e.getMessage());
        }
    }
    @Override
    public boolean isAnimating() {
        // After release this returns false. Otherwise it always returns true, whether or not a
        // record was made.
        if (released) return false;
        // A record is made only when the left page's first paragraph index is -1000. Its text is
        // taken from the first segment's elements, start to end inclusive, and only text elements
        // count. Type 10 pages store empty text.
        if (currentHolder.hasLeftPage() && currentHolder.left.getFirstParagraphIndex() == -1000) {
            LayoutInfo disc = new LayoutInfo();
            disc.key = currentHolder.left.getFirstParagraph().getTitle();
            disc.startIndex = currentHolder.left.getFirstParagraph().getIndex();
            disc.endIndex = currentHolder.left.getFirstSegment().pageIndex;
            disc.kind = currentHolder.left.getFirstSegment().startIndex;
            TextPage page = currentHolder.left.getFirstParagraph().getPage(currentHolder.left.getFirstSegment().pageIndex);
            if (page.getType() != 10) {
                String text = page.getPlainText();
                if (text != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = currentHolder.left.getFirstSegment().startIndex; i < currentHolder.left.getFirstSegment().endIndex + 1; i++) {
                        TextElement ele = page.getElement(i);
                        if (ele != null && ele.isTextType()) buffer.append(ele.character);
                    }
                    disc.label = buffer.toString();
                } else {
                    disc.label = "";
                }
            } else {
                disc.label = "";
            }
            // The vertical start offset is divided by the number of chapters.
            disc.ratio = currentHolder.left.getStartOffsetY() / chapterNavigator.getChapterCount();
            if (annotationStore != null) {
                annotationStore.add(disc);
            }
            if (annotations != null) {
                annotations.addSpan(disc);
            }
        }
        return true;
    }
    @Override
    public boolean isBusy() {
        if (currentHolder.hasLeftPage()) {
            // Removes entries covering the left page, from the first segment's start to the last
            // segment's end. The removed list goes to the book context. The method always returns
            // true.
            List<LayoutInfo> spans = annotationStore.removeRange(currentHolder.left.getFirstParagraph().getTitle(), currentHolder.left.getFirstParagraph().getIndex(),
                    currentHolder.left.getFirstSegment().pageIndex, currentHolder.left.getFirstSegment().startIndex,
                    currentHolder.left.getLastSegment().pageIndex, currentHolder.left.getLastSegment().endIndex);
            if (spans != null && annotations != null) annotations.setSpans(spans);
        }
        return true;
    }
    @Override
    public synchronized boolean isEmptyPage() {
        return hasAnnotationAt(currentHolder);
    }
    private boolean hasAnnotationAt(PagePair holder) {
        // Without a left page there is nothing to match, so the answer is false.
        if (holder.hasLeftPage()) {
            return annotationStore.containsRange(holder.left.getFirstParagraph().getTitle(), holder.left.getFirstParagraph().getIndex(),
                    holder.left.getFirstSegment().pageIndex, holder.left.getFirstSegment().startIndex,
                    holder.left.getLastSegment().pageIndex, holder.left.getLastSegment().endIndex);
        }
        return false;
    }
    // Hit codes: 0 comment mark, 1 image, 2 link, 3 element of type 42, 4 catalog entry, -1 nothing.
    @Override
    public int hitTest(final float x, final float y) {
        TextPage textPage;
        RectF rectF;
        TextLine textLine;
        final float m_offsetX = horizontalMarginStart;
        float pui = contentWidth;
        List<TextLine> loc;

        if (columnIndex == 0) {
            if (!currentHolder.left.hasContent()) {
                return -1;
            }

            loc = currentHolder.left.getSegmentList();

            // In this mode the line tops are recomputed before hit-testing, because the rectangles
            // below are built from marginTop.
            layoutLines(loc);
        } else {
            PageInfo pageInfo = null;

            // Region -1 is the previous page, 0 the current one and 1 the next. Any other region
            // leaves pageInfo null, and the method returns -1.
            switch (locateRegion(x, y, scrollOffset)) {
                case -1:
                    pageInfo = currentPage.left;
                    break;
                case 0:
                    pageInfo = currentHolder.left;
                    break;
                case 1:
                    pageInfo = nextPage.left;
                    break;
            }

            if (pageInfo == null) {
                return -1;
            }

            if (!pageInfo.hasContent()) {
                return -1;
            }

            loc = pageInfo.getSegmentList();
        }

        int hitCode = -1;

        for (int i = 0; i < loc.size(); i++) {
            textLine = loc.get(i);

            textPage = textLine.chapter.getPage(textLine.pageIndex);

            if (textPage.getType() == 10) {
                rectF = new RectF();

                // An underlined type-10 element ends the whole scan with -1; the lines after it
                // are never tested.
                if (textPage.isUnderlined()) {
                    return -1;
                }

                // Centres the image in the content width. Offset 20, marginLeft 0, contentWidth
                // 300 and bottomBorder 200 give left 70 and right 270.
                float left = m_offsetX + textLine.marginLeft + (pui - textLine.bottomBorder) / 2;
                float right = left + textLine.bottomBorder;
                float top = textLine.marginTop;

                // The hit area is clipped at the footer. With viewHeight 800 and footerHeight 40,
                // a line from 700 to 850 is cut to 760.
                float bottom = (textLine.marginTop + textLine.marginBottom) >
                        (viewHeight - footerHeight) ?
                        (viewHeight - footerHeight) :
                        textLine.marginTop + textLine.marginBottom;

                rectF.set(left, top, right, bottom);

                if (rectF.contains(x, y)) {
                    tappedImage = textRenderer.getBitmap(textPage.getRawText());

                    tappedImageRect = new Rect((int) left, (int) (top + padding),
                            (int) right, (int) (bottom - padding));

                    hitCode = 1;
                    tappedImageId = textPage.getAnchorText();
                    tappedImageFitWidth = textPage.isComplete();

                    return hitCode;
                }
            }

            if (textPage.getLabel() != null) {
                if (textLine.hasHorizontalPadding) {
                    rectF = new RectF();

                    CssStyle cs;
                    float paddingLeft = 0;
                    float paddingTop = 0;
                    float paddingRight;
                    float paddingBottom;
                    cs = textPage.getStyle(styleIndex);
                    float width = textPage.getWidth() - cs.getMarginTopValue() - cs.getMarginLeftValue() - cs.getBorderLeftWidth() - cs.getBorderRightWidth();
                    float height = textPage.getTop() - cs.getMarginBottomValue() - cs.getMarginRightValue() - cs.getBorderTopWidth() - cs.getBorderBottomWidth();
                    int floatMode = cs.getFloatMode();
                    // Only float modes 1 and 2 place the box. Any other mode leaves the left and
                    // top at 0, so the box starts at the view origin.
                    if (floatMode == 1) {
                        paddingLeft = m_offsetX + cs.getMarginTopValue() + cs.getBorderLeftWidth();
                        paddingTop = textLine.marginTop + cs.getMarginBottomValue() + cs.getBorderTopWidth();
                    } else if (floatMode == 2) {
                        paddingLeft = m_offsetX + textLine.marginLeft + textLine.marginRight + cs.getMarginTopValue() + cs.getBorderLeftWidth();
                        paddingTop = textLine.marginTop + cs.getMarginBottomValue() + cs.getBorderTopWidth();
                    }
                    //根据cssstyle得到图片的宽高
                    paddingRight = paddingLeft + width;
                    paddingBottom = paddingTop + height;

                    rectF.set(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    if (rectF.contains(x, y)) {
                        hitCode = 1;
                        tappedImage = textRenderer.getBitmap(textPage.getLabel());
                        tappedImageRect = new Rect((int) paddingLeft, (int) paddingTop,
                                (int) paddingRight, (int) paddingBottom);
                        tappedImageId = "";
                        tappedImageFitWidth = false;
                        return hitCode;
                    }
                }
            }

            if (textPage.getType() == 42) {
                rectF = new RectF();

                float left = m_offsetX + textLine.marginLeft;
                float right = left + textLine.marginRight;
                float top = textLine.marginTop;
                float bottom = textLine.marginTop + textLine.marginBottom;

                rectF.set(left, top, right, bottom);

                // Types 42 and 21 break out of the line loop instead of returning. The code is
                // still returned at the end, and no later line is tested.
                if (rectF.contains(x, y)) {
                    hitCode = 3;
                    break;
                }
            }

            if (textPage.getType() == 21) {
                rectF = new RectF();

                float left = m_offsetX + textLine.marginLeft;
                float right;

                // With line spacing 0 the catalog hit area ends at the line's width; otherwise it
                // reaches the right edge of the view.
                if (lineSpacing == 0) {
                    right = left + textLine.marginRight;
                } else {
                    right = viewWidth;
                }

                float top = textLine.marginTop;
                float bottom = top + textLine.marginBottom;

                rectF.set(left, top, right, bottom);

                if (rectF.contains(x, y)) {
                    hitCode = 4;
                    chapterKey = textPage.index;
                    break;
                }
            }

            float left = m_offsetX + textLine.marginLeft;

            int count = textPage.getElementCount();
            // j stops at endIndex (inclusive) or the element count, whichever comes first, so an
            // endIndex past the last element is not read.
            for (int j = textLine.startIndex; j <= textLine.endIndex && j < count; j++) {
                TextElement textElement = textPage.getElement(j);

                if (textElement.isTextType()) {
                    if (textElement.link) {
                        rectF = new RectF();

                        float right = left + textElement.width;
                        float top = textLine.marginTop;
                        float bottom = top + textLine.marginBottom;

                        rectF.set(left, top, right, bottom);

                        if (rectF.contains(x, y)) {
                            tappedLink = textPage.getImageSource(textElement.linkIndex);
                            hitCode = 2;
                            return hitCode;
                        }
                    }

                    // Each text, comment and image element advances left whether or not it was
                    // hit, so the elements after it keep their x positions. Other element types do
                    // not advance it.
                    left += textElement.width + textElement.baseline;
                } else if (textElement.type == TextElement.ElementType.COMMENT) {
                    rectF = new RectF();

                    // The comment mark's hit area is enlarged by delta on all four sides.
                    float delta = context.getResources().getDimension(R.dimen.reader_sdk_book_click_area_add);

                    rectF.set(left - delta, textLine.marginTop - delta, left + textElement.width + delta,
                            textLine.marginTop + textLine.marginBottom + delta);

                    if (rectF.contains(x, y)) {
                        tappedComment = textPage.getComment(textElement.commentIndex);

                        tappedCommentRect = new Rect();

                        // Centres the mark bitmap vertically on the line: marginTop 100,
                        // marginBottom 40 and a bitmap 20 high give 110 to 130.
                        int top = (int) (textLine.marginTop +
                                ((textLine.marginBottom - indicatorBitmap.getHeight()) / 2.0f));

                        tappedCommentRect.set((int) left, top,
                                (int) (left + textElement.width),
                                top + indicatorBitmap.getHeight());

                        hitCode = 0;

                        return hitCode;
                    }

                    left += textElement.width + textElement.baseline;
                } else if (textElement.type == TextElement.ElementType.IMAGE) {
                    // An inline image rests on the line's bottom edge, as drawLines draws it.
                    float bottom = textLine.marginTop + textLine.marginBottom;
                    if (new RectF(left, bottom - textElement.height, left + textElement.width, bottom).contains(x, y)) {
                        tappedImage = textRenderer.getBitmap(textElement.imageUrl);
                        tappedImageRect = new Rect((int) left, (int) (bottom - textElement.height), (int) (left + textElement.width), (int) bottom);
                        tappedImageId = "";
                        tappedImageFitWidth = false;
                        return 1;
                    }
                    left += textElement.width + textElement.baseline;
                }
            }
        }

        return hitCode;
    }
    @Override
    public String getTappedComment() {
        return tappedComment;
    }
    @Override
    public String getTappedLink() {
        return tappedLink;
    }
    @Override
    public Rect getTappedCommentRect() {
        return tappedCommentRect;
    }
    @Override
    public void clearTappedComment() {
        tappedComment = null;
        tappedCommentRect = null;
    }
    @Override
    public Bitmap getTappedImage() {
        return tappedImage;
    }
    @Override
    public void clearTappedImage() {
        tappedImage = null;
        tappedImageRect = null;
        tappedImageId = null;
        tappedImageFitWidth = false;
    }
    @Override
    public Rect getTappedImageRect() {
        return tappedImageRect;
    }
    @Override
    public String getTappedImageId() {
        return tappedImageId;
    }
    @Override
    public boolean isTappedImageFitWidth() {
        return tappedImageFitWidth;
    }
    public float getProgress(PageInfo pageInfo) {
        if (pageInfo == null) {
            pageInfo = currentHolder.left;
        }

        if (!pageInfo.hasContent()) {
            return 0;
        }

        // The last page of the last chapter returns exactly 1 rather than a value computed through
        // the float division.
        if (pageInfo.getFirstParagraph().getIndex() == chapterNavigator.getChapterCount() - 1 &&
                pageInfo.endsAtEnd()) {
            return 1;
        }

        // Progress is chapterIndex / chapterCount plus the in-chapter fraction / chapterCount.
        // Chapter 2 of 10 with calcProgress 0.5 gives 0.2 + 0.05 = 0.25.
        return ((float) (pageInfo.getFirstParagraph().getIndex())) / chapterNavigator.getChapterCount() +
                calcProgress(pageInfo) / chapterNavigator.getChapterCount();
    }
    @Override
    public float getScale() {
        return getProgress(null);
    }
    @Override
    public boolean isAtBookStart() {
        // Parsed as !valid || (chapter 0 && at chapter start), so an invalid holder always returns
        // true.
        return !currentHolder.hasLeftPage() || currentHolder.getLeftIndex() == 0 &&
                currentHolder.isLeftAtStart();
    }
    @Override
    public boolean isAtBookEnd() {
        return !currentHolder.hasLeftPage() || currentHolder.left.getLastParagraph().getIndex() == chapterNavigator.getChapterCount() - 1 && currentHolder.left.endsAtEnd();
    }
    @Override
    public boolean isInFirstChapter() {
        return !currentHolder.hasLeftPage() || currentHolder.getLeftIndex() == 0;
    }
    @Override
    public boolean isInLastChapter() {
        return !currentHolder.hasLeftPage() || currentHolder.left.getLastParagraph().getIndex() ==
                chapterNavigator.getChapterCount() - 1;
    }
    @Override
    public int getChapterIndex() {
        // -1004 stands for no valid current page; getColumnCount uses the same value.
        return !currentHolder.hasLeftPage() ? -1004 : currentHolder.left.getFirstParagraph().getCode();
    }
    private void openPage(Chapter initChapter, int readPagePart, int pageOffset, final boolean reload) throws IOException {
        locatePage(initChapter, currentHolder.left, readPagePart, pageOffset, contentHeight);

        if (columnIndex == 0) {
            currentPage.left.copyFrom(currentHolder.left);
            nextPage.left.copyFrom(currentHolder.left);
        } else {
            loadPreviousPage();
            loadNextPage();
        }

        // Preloads the chapters after and before the located page, so the first flip in either
        // direction has a chapter object.
        getOrLoadChapter(chapterNavigator.getNextChapter(currentHolder.left.getLastParagraph().getIndex()), reload);
        getOrLoadChapter(chapterNavigator.getPreviousChapter(currentHolder.left.getFirstParagraph().getIndex()), reload);
    }
    @Override
    public synchronized boolean drawPreviousPage(Canvas canvas) {
        // If currentPage already differs from currentHolder, it was prepared earlier and is only
        // drawn. A null canvas only computes the page without drawing.
        if (!currentPage.left.equals(currentHolder.left)) {
            if (canvas != null) {
                Chapter chapter = currentPage.left.getFirstParagraph();
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, currentPage.left, currentPage);
            }
        } else {
            // Builds the page before the current one: the previous mark in the same chapter, or
            // the last mark of the previous chapter. info.offset is the page's position in its
            // chapter's marks list.
            Chapter chapter = currentHolder.left.getFirstParagraph();
            if (!currentHolder.left.startsAtBegin()) {
                currentPage.left.copyFrom(chapter.getMarks()
                        .get(currentHolder.left.offset - 1));
            } else {
                chapter = getOrLoadChapter(chapterNavigator.getPreviousChapter(chapter.getIndex()),
                        false);
                // Returns false, leaving currentPage equal to currentHolder, when there is no
                // previous chapter or it has no pages yet.
                if (chapter == null) {
                    return false;
                }
                if (chapter.getMarkCount() < 1) {
                    return false;
                }
                currentPage.left.copyFrom(chapter.getMarks()
                        .get(chapter.getMarkCount() - 1));
            }
            if (canvas != null) {
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, currentPage.left, currentPage);
            }
        }

        getOrLoadChapter(chapterNavigator.getPreviousChapter(currentPage.left.getFirstParagraph().getIndex()),
                false);

        return true;
    }
    @Override
    public synchronized boolean turnToPreviousPage() {
        if (currentHolder.left.equals(currentPage.left) && !drawPreviousPage(null)) {
            return false;
        }

        // Steps back one page: the current page becomes the next one and the prepared previous
        // page becomes current. Then drawPreviousPage(null) prepares the new previous page.
        nextPage.left.copyFrom(currentHolder.left);
        currentHolder.left.copyFrom(currentPage.left);

        Chapter chapter = currentHolder.left.getFirstParagraph();
        // Chapters marked -1003 by drawPreviousPage that are not cached are queued by title, once each.
        // historyCount then counts backward steps taken while the queue is non-empty.
        if (chapter != null && chapter.getCode() == -1003) {
            String cacheKey = chapter.getTitle();

            if (getCachedPage(cacheKey) == null) {
                if (!historyQueue.contains(cacheKey)) {
                    historyQueue.offer(cacheKey);
                }
            }
        }

        if (currentChapter != null) {
            pageCount--;
        }

        if (isFontBold()) {
            drawPreviousPage(null);
        } else {
            drawPreviousPage(null);
        }

        if (!historyQueue.isEmpty()) {
            historyCount++;
        } else {
            historyCount = 0;
        }

        return true;
    }
    @Override
    public synchronized boolean drawNextPage(Canvas canvas) {
        if (!nextPage.left.equals(currentHolder.left)) {
            if (canvas != null) {
                Chapter chapter = nextPage.left.getFirstParagraph();
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, nextPage.left, nextPage);
            }
        } else {
            Chapter chapter = currentHolder.left.getLastParagraph();
            if (!currentHolder.left.endsAtEnd()) {
                // Returns false when the next mark would run past this chapter's pages. At a
                // chapter end the next chapter's first mark is used instead.
                if (currentHolder.left.offset + 1 >= chapter.getMarkCount()) {
                    return false;
                }
                nextPage.left.copyFrom(chapter.getMarks().get(currentHolder.left.offset
                        + 1));
            } else {
                chapter = getOrLoadChapter(chapterNavigator.getNextChapter(chapter.getIndex()),
                        false);
                if (chapter == null) {
                    return false;
                }
                nextPage.left.copyFrom(chapter.getMarks().get(0));
            }
            if (canvas != null) {
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, nextPage.left, nextPage);
            }
        }

        getOrLoadChapter(chapterNavigator.getNextChapter(nextPage.left.getLastParagraph().getIndex()),
                false);

        return true;
    }
    @Override
    public synchronized boolean turnToNextPage() {
        if (currentHolder.left.equals(nextPage.left) && !drawNextPage(null)) {
            return false;
        }

        // Steps forward one page, the mirror of turnToPreviousPage. historyCount only goes down while it
        // is positive and the queue is non-empty.
        currentPage.left.copyFrom(currentHolder.left);
        currentHolder.left.copyFrom(nextPage.left);
        // A page still loading asks for its chapter again: a load that came back empty while
        // another page was on screen is asked for by nothing else, and the page kept 'Loading'.
        getOrLoadChapter(chapterNavigator.getChapterAt(currentHolder.getLeftIndex()), false);

        if (currentChapter != null) {
            pageCount++;
        }

        if (historyCount > 0) {
            if (!historyQueue.isEmpty()) {
                historyCount--;
            }
        }

        if (isFontBold()) {
            drawNextPage(null);
        } else {
            drawNextPage(null);
        }

        return true;
    }
    void cachePage(final Chapter page) {
        if (page == null) {
            return;
        }
        chapterCache.put(page.getTitle(), page);
        // loadingChapters gets a title each time it is cached, so a title cached twice appears twice.
        loadingChapters.add(page.getTitle());
    }
    private Chapter getCachedPage(final String name) {
        if (name == null) {
            return null;
        }
        return chapterCache.get(name);
    }
    private void setCachedPages(List<Chapter> pages) {
        chapterCache.clear();
        loadingChapters.clear();

        // A null list leaves both the cache and loadingChapters empty.
        if (pages == null) {
            return;
        }

        for (Chapter page : pages) {
            cachePage(page);
        }
    }
    /**
     * A null entry yields null. When the flag is true the cache is skipped, and a fresh page is
     * always built, drawn and paginated under the entry's uri. That page is not put into
     * chapterCache here.
     */
    private Chapter getOrLoadChapter(ChapterEntry entry, boolean reload) {
        Chapter page = null;

        if (entry != null) {
            if (!reload) {
                page = getCachedPage(entry.uri);
            }

            if (page == null) {
                // The callback is registered for this uri, so the loaded chapter can come back
                // through pageCallback.
                textRenderer.setListener(entry.uri, pageCallback);
                page = createLoadingChapter(entry);
                page.setTitle(entry.uri);
                page.setIndex(entry.index);
                drawLines(page);
                paginate(page);
            }
        }

        return page;
    }
    private void clearHistory() {
        historyQueue.clear();
        historyCount = 0;
    }
    /**
     * Recursive. The key only counts when it is at the head of historyQueue. Its mark index is
     * markCount − historyCount; with 5 marks and historyCount 2 the anchor is taken from mark 3.
     * If historyCount is larger, say 7, it drops to 2 and the search goes on in the next queued
     * chapter, but only if there is one and it is cached.
     */
    private Anchor resolveHistoryAnchor(String key, Chapter chapter) {
        Anchor ret = new Anchor();

        ret.chapterKey = key;

        if (key.equals(historyQueue.peek())) {
            historyQueue.poll();
            if (historyCount > 0) {
                int markCount = chapter.getMarkCount();
                int i = markCount - historyCount;

                if (i >= 0) {
                    historyCount = 0;
                    historyQueue.clear();
                    // The anchor is the first segment of the chosen page: pageIndex goes to index
                    // and startIndex goes to count. The queue and the count are cleared, so the
                    // anchor is resolved only once.
                    ret.index = chapter.getMarks().get(i).getFirstSegment().pageIndex;
                    ret.count = chapter.getMarks().get(i).getFirstSegment().startIndex;
                } else {
                    historyCount -= chapter.getMarkCount();
                    String nextKey = historyQueue.peek();
                    Chapter nextChapter = nextKey == null ? null : chapterCache.get(nextKey);
                    if (nextChapter != null) {
                        // The recursive result replaces ret entirely, including chapterKey, which
                        // then names the later chapter.
                        ret = resolveHistoryAnchor(nextKey, nextChapter);
                    }
                }
            } else {
                historyQueue.clear();
            }
        }

        return ret;
    }
    final void resetLocation() {
        chapterId = null;
        currentChapterIndex = -1;
        currentPageIndex = -1;
        progressValue = -1.0F;
    }
    /**
     * 分页：把章节各段落的行按内容区高度分到页面上。
     * Lines are measured the way layoutLines places them: the first line of a page by its
     * height, later ones by their gap, each plus its bottom margin and spacing. A page takes lines
     * while they fit in contentHeight; a line taller than a whole page gets a page of its own.
     * The pages replace the chapter's earlier ones, numbered from 0 in reading order.
     */
    void paginate(Chapter chapter) {
        chapter.clearMarks();
        PageInfo page = new PageInfo();
        float used = 0.0f;
        for (int i = 0; i < chapter.getPageCount(); i++) {
            TextPage paragraph = chapter.getPage(i);
            for (int j = 0; j < paragraph.getSegmentCount(); j++) {
                TextLine line = paragraph.getSegment(j);
                float height;
                if (paragraph.getType() == 41) {
                    height = used > 0 ? line.marginBottom : 0.0f;
                } else {
                    height = (used > 0 ? line.getWidth() : line.getHeight()) + line.marginBottom
                            + line.getWidthWithSpacing();
                }
                if (used > 0 && used + height > contentHeight) {
                    chapter.addMark(page);
                    page = new PageInfo();
                    used = 0.0f;
                    if (paragraph.getType() == 41) {
                        height = 0.0f;
                    } else {
                        height = line.getHeight() + line.marginBottom + line.getWidthWithSpacing();
                    }
                }
                line.setChapter(chapter);
                page.addSegment(line);
                used += height;
            }
        }
        if (page.hasContent() || chapter.getMarkCount() == 0) {
            chapter.addMark(page);
        }
    }
    private void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }
    private void layoutLines(List<TextLine> segment) {
        int size = segment.size();

        float height = 0.0f;

        for (int i = 0; i < size; i++) {
            TextLine line = segment.get(i);

            TextPage page = line.chapter.getPage(line.pageIndex);
            if (page.getType() == 41) {
                height = ((height > 0) ? line.marginBottom : 0.0f) + height;
            } else {
                float lineBottom = ((height > 0) ? line.getWidth() : line.getHeight()) + line.marginBottom;
                height = ((i < size - 1) ? line.getWidthWithSpacing() : line.getHeightWithSpacing()) + lineBottom + height;
            }
        }

        // lay the lines out top to bottom, starting at the content top
        float y = contentTop;

        for (int i = 0; i < size; i++) {
            TextLine line = segment.get(i);

            TextPage page = line.chapter.getPage(line.pageIndex);
            // Type-41 lines take the current y as their top. They add their marginBottom only when
            // they are not first on the page.
            if (page.getType() == 41) {
                line.marginTop = y;

                float offset = y - contentTop;
                if (offset > 0) {
                    y += line.marginBottom;
                }
            } else {
                // The first line on the page advances by getHeight() and later ones by getWidth(),
                // before marginTop is set. With contentTop 50, height 20, marginBottom 30 and
                // spacing 5, marginTop is 70 and the next line starts at 105.
                y = (y - contentTop == 0) ? y + line.getHeight() : y + line.getWidth();

                line.marginTop = y;

                y += line.marginBottom + line.getWidthWithSpacing();
            }
        }
    }
    @Override
    public boolean isOnMark(float x, float y) {
        boolean ret = false;

        // Any exception is caught and the method returns false.
        try {
            if (columnIndex == 0) {
                if (currentHolder != null && currentHolder.hasLeftPage()) {
                    ret = currentHolder.left.getFirstParagraphIndex() != -1000;
                }
            } else {
                PageInfo info = null;

                switch (locateRegion(x, y, scrollOffset)) {
                    case -1:
                        info = currentPage.left;
                        break;
                    case 0:
                        info = currentHolder.left;
                        break;
                    case 1:
                        info = nextPage.left;
                        break;
                }

                if (info != null && info.hasContent()) {
                    ret = info.getFirstParagraphIndex() != -1000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    @Override
    public float distanceTo(float x, float y) {
        float ret = 0;

        switch (locateRegion(x, y, scrollOffset)) {
            case -1:
                // Regions -1 and 1 both take the same offset. The current region returns the
                // negated scroll, and any other region returns 0.
                ret = calcScrollOffset(scrollOffset, 0, 0);
                break;
            case 0:
                ret = -scrollOffset;
                break;
            case 1:
                ret = calcScrollOffset(scrollOffset, 0, 0);
                break;
        }

        return ret;
    }
    @Override
    public int getColumnCount() {
        return currentHolder != null && currentHolder.hasLeftPage() ? currentHolder.left.getFirstParagraphIndex() : -1004;
    }
    final String getChapterTitle() {
        String ret;

        try {
            // Returns null on failure, while getChapterTitleAt returns an empty string.
            ret = chapterNavigator.getChapterAt(currentHolder.getLeftIndex()).uri;
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }
    private String getChapterTitleAt(int index) {
        String ret;

        try {
            ret = chapterNavigator.getChapterAt(index).uri;
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }
    @Override
    public String getCurrentText() {
        String display;

        try {
            ChapterEntry entry = chapterNavigator.getChapterAt(currentHolder.getLeftIndex());
            if (textRenderer.isInitialized()) {
                display = textRenderer.format(entry.uri, new Object[]{currentHolder.left.getFirstParagraph(),
                        Integer.valueOf(currentHolder.left.getFirstSegment().pageIndex)});
            } else {
                display = entry.uri;
            }
        } catch (Exception e) {
            e.printStackTrace();
            display = null;
        }

        return display;
    }
    @Override
    public synchronized void drawOn(final Canvas canvas) {
        try {
            Canvas drawCanvas = canvas;
            if (magnifying && magnifierEnabled) {
                // With the magnifier on, the page is drawn into pageBitmap first, so it can be
                // drawn once at full size and again scaled inside the lens.
                drawCanvas = new Canvas(pageBitmap);
                drawCanvas.setDrawFilter(canvas.getDrawFilter());
            }

            drawPagesFor(drawCanvas, currentHolder.left, currentHolder);

            if (magnifying && magnifierEnabled && !pageBitmap.isRecycled()) {
                int metrics = DensityUtil.dp2px(context, 56f);
                magnifyPath.addCircle(metrics, metrics, metrics, Path.Direction.CW);

                flipMatrix.setScale(1.1f, 1.1f);

                titlePaint.setColor(context.getResources().getColor(R.color
                        .reader_sdk_book_magnify_edge_color));
                titlePaint.setAntiAlias(true);
                titlePaint.setStyle(Paint.Style.STROKE);
                titlePaint.setStrokeWidth(3f);
                titlePaint.setAlpha(80);

                canvas.drawBitmap(pageBitmap, 0, 0, null);

                // The lens sits above the touch point by the top margin. When that would reach the
                // top edge (top <= 0), it is moved below the touch point by the same margin.
                float top = lastY - metrics - context.getResources().getDimension(R.dimen
                        .reader_sdk_book_magnify_margin_top);
                if (top <= 0) {
                    top = lastY - metrics + context.getResources().getDimension(R.dimen
                            .reader_sdk_book_magnify_margin_top);
                }

                canvas.translate(lastX - metrics - context.getResources().getDimension(R.dimen
                        .reader_sdk_book_magnify_margin_left), top);

                canvas.drawCircle(metrics, metrics, metrics + 2, titlePaint);

                canvas.clipPath(magnifyPath);
                // After the 1.1x scale the touch point (lastX, lastY) lands at (1.1·lastX,
                // 1.1·lastY), so this shift puts it at the lens centre (metrics, metrics). With
                // metrics 168 and lastX 100: 110 + (168 − 110) = 168.
                canvas.translate(metrics - lastX * 1.1f, metrics - lastY * 1.1f);
                canvas.drawBitmap(pageBitmap, flipMatrix, null);
            }
        } catch (Exception e) {
            // Drawing errors are logged and not rethrown, so the frame may be left partly drawn.
            ReaderLog.error("NEBookPageFactory", "onDraw err = " + e.getMessage());
        }
    }
    private void drawPagesFor(final Canvas canvas, final PageInfo offset, final PagePair viewport) {
        drawPageSet(canvas, offset, viewport, false);
    }
    private void drawPageSet(final Canvas canvas, final PageInfo holder,
                             final PagePair pages, final boolean nightMode) {
        if (canvas != null) {
            PageInfo target;
            PagePair targetPages;
            // A null holder falls back to the current page pair.
            if (holder == null) {
                target = currentHolder.left;
                targetPages = currentHolder;
            } else {
                targetPages = pages;
                target = holder;
            }

            drawBackground(canvas);

            if (isFontBold()) {
                drawScrollPages(canvas, target, targetPages, nightMode, true);
                // In this branch the foreground is clipped to the content band between contentTop
                // and contentTop + contentHeight. The save count restores the clip afterwards.
                int offset = canvas.save();
                canvas.clipRect(0, contentTop, viewWidth, contentTop + contentHeight);
                drawForeground(canvas);
                canvas.restoreToCount(offset);
            } else {
                drawNode(canvas, target, 0, horizontalMarginStart, contentWidth, targetPages, nightMode);
                drawForeground(canvas);
            }
        }
    }
    private void drawBackground(final Canvas canvas) {
        if (canvas == null) {
            return;
        }

        canvas.drawColor(backgroundColor2);
    }
    private float drawLineItems(Canvas canvas, List<TextLine> lines, int textFlags,
                                float alpha, float beta, boolean nightMode) {
        // A null list draws nothing, because the end index is 0.
        return drawItemRange(canvas, lines, textFlags, 0, lines == null ? 0 : lines.size(), alpha,
                beta, nightMode);
    }
    private float drawItemRange(Canvas canvas, List<TextLine> lines, int textFlags,
                                int start, int end, float alpha, float beta, boolean nightMode) {
        return drawItems(canvas, lines, textFlags, start, end, alpha, beta, nightMode, contentTop);
    }
    private float drawItems(Canvas canvas, List<TextLine> items, int pageIndex, int start, int count,
                            float offsetX, float offsetY, boolean suppressDraw, float offset) {
        // Returns 0 when there is nothing to draw.
        if (canvas == null || items == null || items.isEmpty()) {
            return 0;
        }
        float offsetYNew = 0;
        int i = 0;
        // Stops after count lines or at the end of the list, whichever comes first.
        while (i < count && start < items.size()) {
            TextLine line = items.get(start);
            TextPage page = line.chapter.getPage(line.pageIndex);
            switch (page.getType()) {
                case 0:
                case 15:
                case 21:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                case 42:
                    if (line.marginBottom > 0) {
                        float baseX = offsetX + line.marginLeft;
                        float lineMarginTop = line.marginTop;
                        float lineMarginBottom = line.marginBottom;
                        float baseY = lineMarginTop + lineMarginBottom;
                        float characterX = baseX;
                        // Each drawn line overwrites this, so the method returns the extent of the
                        // last line drawn.
                        offsetYNew = line.getHeight() + baseY - offset;
                        float drawY;
                        if (page.getLabel() != null && line.hasHorizontalPadding) {
                            drawImageBlock(canvas, offsetX, page, line);
                        }

                        // endIndex is inclusive. Example: startIndex 4 and endIndex 7 give 4
                        // elements.
                        for (int j = 0; j < line.endIndex - line.startIndex + 1; ++ j) {
                            TextElement e = page.getElement(line.startIndex + j);
                            CssStyle style = e.getStyle(styleIndex);
                            // Non-printable or zero-width elements draw no glyph; only COMMENT and
                            // IMAGE elements draw anything.
                            if (!e.isPrintable() || e.width == 0) {
                                if (e.type == TextElement.ElementType.COMMENT) {
                                    if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
                                        // Centres the marker vertically in the line box. Example:
                                        // top 100, line height 40 and bitmap 20 give y 110.
                                        float drawY2 = lineMarginTop + (lineMarginBottom - indicatorBitmap.getHeight()) / 2f;
                                        canvas.drawBitmap(indicatorBitmap, characterX, drawY2, null);
                                    }
                                } else if (e.type == TextElement.ElementType.IMAGE) {
                                    Bitmap imageBitmap = loadBitmap(e.imageUrl, e.width, e.height);
                                    CssStyle style2 = e.getStyle(false);
                                    float leftMargin = style2 != null ? style2.getMarginTopValue() : 0;
                                    float imageLeft = leftMargin + characterX;
                                    boolean isCentered = style2 != null && style2.hasMarginAuto() && page.getElementCount() == 1;
                                    if (isCentered) {
                                        // Centring applies only with an auto margin and a single
                                        // element on the page.
                                        imageLeft = (viewWidth - e.width) / 2f;
                                    }
                                    // Bottom-aligns the image with the line box.
                                    float drawY2 = lineMarginTop + lineMarginBottom - e.height;
                                    if (imageBitmap != null && !imageBitmap.isRecycled()) {
                                        matrix.reset();
                                        float scale = lineMarginBottom / imageBitmap.getHeight();
                                        float targetWidth = e.width * scale;
                                        if (isCentered) {
                                            imageLeft = (viewWidth - targetWidth) / 2;
                                        }
                                        matrix.postScale(scale, scale);
                                        matrix.postTranslate(imageLeft, drawY2);
                                        canvas.drawBitmap(imageBitmap, matrix, null);
                                        if (debugDraw) {
                                            RectF rect = new RectF(imageLeft, drawY2, imageBitmap.getWidth() + imageLeft,
                                                    imageBitmap.getHeight() + drawY2);
                                            canvas.drawRect(rect, boldPaint);
                                        }
                                    }
                                }
                            } else {
                                if (e.link) {
                                    Paint textPaint = createPaint(style, e.isEnglish());
                                    textPaint.setColor(0xff0000ff);
                                    canvas.drawText(String.valueOf(e.character), characterX,
                                            baseY - line.lineSpacing, textPaint);
                                    
                                    // wrapAfter draws a hyphen right after the glyph, at the same
                                    // baseline.
                                    if (e.wrapAfter) {
                                        bodyPaint.setColor(0xff0000ff);
                                        canvas.drawText("-", characterX + e.width, baseY - line.lineSpacing, bodyPaint);
                                        // bodyPaint is shared with the other drawing, so its
                                        // colour is put back after the blue hyphen.
                                        bodyPaint.setColor(textColor);
                                    }

                                    drawY = line.marginBottom + lineMarginTop;

                                    // When the next element is also a link, the underline runs
                                    // across the gap (baseline) as well, so consecutive link
                                    // characters get one unbroken line. getElement past the end
                                    // gives null here, which ends the line at the glyph.
                                    TextElement nextElement = page.getElement(line.startIndex + j + 1);
                                    if (nextElement == null || !nextElement.link) {
                                        canvas.drawLine(characterX, drawY,
                                                characterX + e.width, drawY, textPaint);
                                    } else {
                                        canvas.drawLine(characterX, drawY,
                                                characterX + e.width + e.baseline, drawY, textPaint);
                                    }
                                    
                                    // Decoration 4 draws at the line top and 8 at its vertical
                                    // middle. The non-link branch adds 2, at the bottom.
                                    int decoration = style.getTextDecoration();
                                    if (decoration == 4) {
                                        drawY = lineMarginTop;
                                    } else if (decoration == 8) {
                                        drawY = lineMarginTop + lineMarginBottom / 2;
                                    }
                                    if (decoration == 4 || decoration == 8) {
                                        Paint decorationPaint = new Paint();
                                        decorationPaint.setColor(Color.BLACK);
                                        
                                        TextElement nextE = page.getElement(line.startIndex + j + 1);
                                        // A decoration continues over the gap only when the next
                                        // element has the same decoration value.
                                        if (nextE == null 
                                                || nextE.getStyle(styleIndex) == null
                                                || nextE.getStyle(styleIndex).getTextDecoration() != decoration) {
                                            canvas.drawLine(characterX, drawY, characterX + e.width, drawY, decorationPaint);
                                        } else {
                                            canvas.drawLine(characterX, drawY, characterX + e.width + e.baseline, drawY, decorationPaint);
                                        }
                                    }
                                } else {
                                    Paint textPaint = getPaint(style, e.isEnglish());

                                    float drawY2 = baseY - line.lineSpacing;
                                    if (style.isSuperscript()) {
                                        drawY2 = lineMarginTop + e.height - e.offsetX;
                                    } else if (style.isSubscript()) {
                                        // Subscript drops the baseline by a tenth of the element
                                        // height. Example: height 30 lowers it by 3.
                                        drawY2 += e.height * 0.1f;
                                    }
                                    canvas.drawText(String.valueOf(e.character), characterX, drawY2, textPaint);

                                    if (e.wrapAfter) {
                                        canvas.drawText("-", characterX + e.width, drawY2, bodyPaint);
                                    }

                                    int decoration = style.getTextDecoration();
                                    drawY = 0;
                                    if (decoration == 2) {
                                        drawY = lineMarginTop + lineMarginBottom;
                                    } else if (decoration == 4) {
                                        drawY = lineMarginTop;
                                    } else if (decoration == 8) {
                                        drawY = lineMarginTop + lineMarginBottom / 2;
                                    }
                                    if (decoration == 2
                                            || decoration == 4
                                            || decoration == 8) {
                                        Paint decorationPaint = new Paint();
                                        decorationPaint.setColor(Color.BLACK);
                                        
                                        TextElement nextE = page.getElement(line.startIndex + j + 1);
                                        if (nextE == null 
                                                || nextE.getStyle(styleIndex) == null
                                                || nextE.getStyle(styleIndex).getTextDecoration() != decoration) {
                                            canvas.drawLine(characterX, drawY, characterX + e.width, drawY, decorationPaint);
                                        } else {
                                            canvas.drawLine(characterX, drawY, characterX + e.width + e.baseline, drawY, decorationPaint);
                                        }
                                    }
                                }
                            }
                            // Advances by the glyph width plus the baseline value used as spacing.
                            characterX = characterX + e.width + e.baseline;
                        }

                        // Type 38 pages draw backgroundBitmap two backgroundWidth units left of
                        // the line start, centred vertically.
                        if (page.getType() == 38 && line.hasHorizontalPadding) {
                            float drawX = offsetX + line.marginLeft - backgroundWidth * 2;
                            drawY = lineMarginTop + (lineMarginBottom - backgroundBitmap.getHeight()) / 2f;
                            canvas.drawBitmap(backgroundBitmap, drawX, drawY, null);
                        }
                    }
                    break;
                case 10:
                    if (line.marginBottom > 0) {
                        // A page that is not underlined gets a framed inline image; an underlined
                        // one gets a full-page illustration.
                        if (!page.isUnderlined()) {
                            float scale;
                            float drawY = line.marginTop;
                            float drawXText = offsetX + line.marginLeft;
                            float baseHeight = line.marginBottom;
                            if (columnIndex == 0) {
                                // Clamps the image height so its bottom stops at the footer.
                                // Example: viewHeight 1000, footer 60, top 800 and height 300
                                // clamp to 140.
                                if (drawY + baseHeight > viewHeight - footerHeight) {
                                    baseHeight = viewHeight - footerHeight - drawY;
                                }
                            } else {
                                // In other columns the image top is measured from the first item's
                                // position plus indentWidth, not from this line's own top.
                                TextLine first = items.get(0);
                                float top = drawY - first.marginTop + indentWidth;
                                float bottom = top;
                                if (first.startIndex == 0) {
                                    bottom += first.getWidthWithSpacing();
                                } else {
                                    bottom += first.getWidth();
                                }
                                if (bottom + baseHeight > viewHeight - footerHeight) {
                                    baseHeight = viewHeight - footerHeight - bottom;
                                }
                            }
                            String imageTitle = page.getRawText();
                            // Images are keyed by the page's raw text. A missing bitmap starts one
                            // async load per key, and the key is recorded with a fitted size so
                            // later frames reuse that size as a placeholder instead of starting
                            // another task.
                            Bitmap unitBitmap = bitmapCache.get(imageTitle);
                            int originalWidth;
                            int originalHeight;
                            if (unitBitmap == null) {
                                float[] cachedImageSize;
                                if (!bitmapLoadingKeys.containsKey(imageTitle)) {
                                    BitmapLoadTask task = new BitmapLoadTask(imageTitle, false,
                                            line.marginRight - 2 * padding, line.marginBottom - 2 * padding,
                                            line.chapter.getTitle(), pageIndex);
                                    task.execute(new Void[0]);
                                    cachedImageSize = fitImageSize(page.getLeftPadding(), page.getRightPadding(),
                                            line.marginRight - 2 * padding, line.marginBottom - 2 * padding);
                                    bitmapLoadingKeys.put(imageTitle, cachedImageSize);
                                } else {
                                    cachedImageSize = bitmapLoadingKeys.get(imageTitle);
                                }
                                originalWidth = (int) cachedImageSize[0];
                                originalHeight = (int) cachedImageSize[1];
                            } else {
                                originalWidth = unitBitmap.getWidth();
                                originalHeight = unitBitmap.getHeight();
                            }
                            // Scales the image to fill the clamped height minus padding above and
                            // below, and derives the width from that. Example: baseHeight 420 and
                            // padding 10 give target 400; a 300x800 original scales by 0.5 to 150
                            // wide.
                            float imageTargetHeight = baseHeight - 2 * padding;
                            scale = imageTargetHeight / (float) originalHeight;
                            // bottomBorder holds the drawn image width for this line.
                            line.bottomBorder = originalWidth * scale;
                            matrix.reset();
                            matrix.postScale(scale, scale);
                            // Centres the image inside offsetY, which this branch uses as the
                            // available width.
                            float drawXTmp = drawXText + (offsetY - line.bottomBorder) / 2;
                            matrix.postTranslate(drawXTmp, padding + drawY);
                            if (unitBitmap != null) {
                                canvas.drawBitmap(unitBitmap, matrix, null);
                            }
                            if (debugDraw) {
                                canvas.drawRect(drawXTmp, drawY + padding, drawXTmp + line.bottomBorder + 1,
                                        padding + drawY + imageTargetHeight + 1, boldPaint);
                            }

                            // Reports the image bottom, one pixel below the drawn area, minus the
                            // caller's offset.
                            offsetYNew = padding + drawY + imageTargetHeight + 1 - offset;
                            // The frame surrounds the image with padding on every side and is
                            // padding + 1 thick.
                            drawBox(canvas, drawXTmp - padding, drawY, line.bottomBorder + 2 * padding,
                                    imageTargetHeight + 2 * padding, padding + 1.0f);
                        } else {
                            // Full-page illustration
                            if (page.isJustified()) {
                                Bitmap unitBitmap = page.getThumbnail();
                                if (unitBitmap == null || unitBitmap.isRecycled()) {
                                    String imageTitle = page.getRawText();
                                    Bitmap sourceBitmap = textRenderer.getBitmap(imageTitle);
                                    if (sourceBitmap != null) {
                                        // The cropped thumbnail is stored on the page, so later
                                        // draws skip loading and cropping.
                                        unitBitmap = cropToRatio(sourceBitmap, viewWidth, viewHeight, true);
                                        if (unitBitmap != null) {
                                            page.setThumbnail(unitBitmap);
                                            line.bottomBorder = unitBitmap.getWidth();
                                            line.rightBorder = unitBitmap.getHeight();
                                        }
                                    }
                                }

                                // The borders are reset from the bitmap on every draw, including
                                // when the thumbnail came from the page cache.
                                if (unitBitmap != null) {
                                    line.bottomBorder = unitBitmap.getWidth();
                                    line.rightBorder = unitBitmap.getHeight();
                                    matrix.reset();

                                    // The thumbnail was cropped to the view ratio, so the two
                                    // scales stretch it to cover exactly the whole view.
                                    float scaleWidth = viewWidth * 1.0f / line.bottomBorder;
                                    float scaleHeight = viewHeight * 1.0f / line.rightBorder;
                                    // The illustration is pushed down by the line's top only in
                                    // bold-font mode.
                                    int offsetYTmp = isFontBold() ? (int) line.marginTop : 0;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    matrix.postTranslate(0, offsetYTmp);

                                    canvas.drawBitmap(unitBitmap, matrix, null);
                                    if (debugDraw) {
                                        canvas.drawRect(new RectF(0, offsetYTmp, viewWidth + 1,
                                                viewHeight + 1), boldPaint);
                                    }
                                }
                            } else {
                                Bitmap unitBitmap = page.getThumbnail();
                                if (unitBitmap == null || unitBitmap.isRecycled()) {
                                    String imageTitle = page.getRawText();
                                    Bitmap sourceBitmap = textRenderer.getBitmap(imageTitle);
                                    if (sourceBitmap != null) {
                                        int alignWidth = viewWidth;                                        
                                        // Fits the source inside the view while keeping its aspect
                                        // ratio, first to the view width, then to the height if
                                        // that is too tall. Example: a 600x1200 source in a
                                        // 720x1280 view gives height 1440, which is over 1280, so
                                        // it becomes 640x1280. Integer division truncates.
                                        int alignHeight = (sourceBitmap.getHeight() * viewWidth / sourceBitmap.getWidth());
                                        if (alignHeight == viewHeight) {
                                            alignWidth = viewWidth;
                                        } else if (alignHeight > viewHeight) {
                                            alignWidth = (sourceBitmap.getWidth() * viewHeight / sourceBitmap.getHeight());
                                            alignHeight = viewHeight;
                                        }
                                        unitBitmap = scaleAndCrop(sourceBitmap, alignWidth, alignHeight);
                                        if (unitBitmap != null) {
                                            page.setThumbnail(unitBitmap);
                                            line.bottomBorder = alignWidth;
                                            line.rightBorder = alignHeight;
                                        }
                                    }
                                }

                                if (unitBitmap != null) {
                                    // Centres the fitted bitmap in the view; in bold-font mode it
                                    // moves down by the line top less indentWidth.
                                    float offsetXTmp = (viewWidth - line.bottomBorder) / 2f;
                                    float offsetYTmp = (viewHeight - line.rightBorder) / 2f;
                                    if (isFontBold()) {
                                        offsetYTmp += line.marginTop - indentWidth;
                                    }
                                    matrix.reset();
                                    matrix.postTranslate(offsetXTmp, offsetYTmp);
                                    canvas.drawBitmap(unitBitmap, matrix, null);
                                    if (debugDraw) {
                                        canvas.drawRect(new RectF(offsetXTmp, offsetYTmp,
                                                line.bottomBorder + offsetXTmp + 1,
                                                line.rightBorder + offsetYTmp + 1), boldPaint);
                                    }
                                }
                            }
                            // A full-page illustration takes the whole view height.
                            offsetYNew = viewHeight;
                        }
                    }
                    break;
                default:
                    break;
            }
            ++i;
            ++start;
        }
        return offsetYNew;
    }
    private float drawNode(Canvas canvas, PageInfo node, int offsetY0, float offsetX, float offsetY, PagePair pair, boolean lastPage) {
        // Uses no extra offset and always allows the footer.
        return drawNodeWithOffset(canvas, node, offsetY0, offsetX, offsetY, pair, lastPage,
                                  0.0f, true);
    }
    private float drawNodeWithOffset(Canvas canvas, PageInfo node, int offsetY0, float offsetX, float offsetY, PagePair pair,
                                     boolean lastPage, float offset, boolean drawFooter) {
        float resultOffsetY = contentHeight;
        // An empty node still updates bodyOffset and reports the full content height.
        if (!node.hasContent()) {
            bodyOffset = resultOffsetY;
            return resultOffsetY;
        }

        int saveCount = 0;
        boolean isFontBold = isFontBold();
        int containerId = node.getFirstParagraphIndex();
        boolean startable = canDisplayPage(node);
        float finalOffset = this.scrollOffset + offset;

        // Non-startable pages start below indentWidth. Example: indentWidth 50 and finalOffset 20
        // give 30; a startable page gives -20.
        int tmpStart;
        if (!startable) {
            tmpStart = (int) (indentWidth - finalOffset);
        } else {
            tmpStart = (int) -finalOffset;
        }

        // In this mode the canvas is shifted up by the scroll offset and clipped. saveCount stays
        // 0 until a save happens, so only a non-zero value is restored.
        if (isFontBold) {
            if (containerId != -1000) {
                saveCount = canvas.save();
                canvas.translate(0, -finalOffset);
            }
            // Normal pages are clipped; the -1000 path clips to the content edges below
            // indentWidth.
            if (isContentPage(node)) {
                if (saveCount == 0) {
                    saveCount = canvas.save();
                }
                if (containerId == -1000) {
                    boolean textPage = hasContent(node);
                    float left = getLeftEdge(textPage);
                    float right = getRightEdge(textPage);
                    canvas.clipRect(left, indentWidth, right, contentHeight + indentWidth);
                } else {
                    // Clip to the visible range
                    canvas.clipRect(0, Math.max(indentWidth + finalOffset, 0), viewWidth,
                            viewHeight + finalOffset - footerHeight);
                }
            }
            lastOffset = tmpStart;
        }
        // -1000 selects the line-list path; -1002 and all other values go to drawSpecialPage with
        // different arguments.
        if (containerId == -1000) {
            List<TextLine> smart = node.getSegmentList();
            if (smart != null && smart.size() > 0) {
                // Bold-font mode shifts the lines by tmpStart; otherwise they are laid out afresh.
                if (isFontBold) {
                    positionItems(smart, 0, smart.size(), tmpStart);
                } else {
                    layoutLines(smart);
                }
                drawLineBackgrounds(canvas, smart, offsetY0);
                drawDecorations(canvas, smart, offsetY0, offsetY, offsetX);
                drawAnnotations(canvas, node, offsetY0);

                if (isFontBold) {
                    float drawStartY;
                    // Startable pages draw from 0; otherwise drawing starts at indentWidth,
                    // lowered further by a negative offset.
                    if (startable) {
                        drawStartY = 0;
                    } else if (finalOffset > 0) {
                        drawStartY = indentWidth;
                    } else {
                        drawStartY = indentWidth - finalOffset;
                    }
                    // Visible height shrinks by the scroll offset in either direction. Example:
                    // contentHeight 900 with offset -30 gives 870.
                    float visibleHeight = this.contentHeight - Math.abs(finalOffset);
                    float maxOffsetY = drawVisibleLines(canvas, smart, node.offset,
                            offsetX, offsetY, lastPage, drawStartY, visibleHeight,
                            tmpStart, 0);

                    // A node that ends at the chapter end reports at least the visible height,
                    // even when its lines stop short.
                    if (node.endsAtEnd()) {
                        resultOffsetY = Math.max(visibleHeight, maxOffsetY);
                    } else {
                        resultOffsetY = maxOffsetY;
                    }
                } else {
                    drawLineItems(canvas, smart, node.offset, offsetX, offsetY, lastPage);
                    drawBorders(canvas, smart);
                }
                
                drawNoteIcons(canvas);
                
                // Restores before the footer so the footer is drawn without the scroll translation
                // and clip. Resetting saveCount keeps the final restore from running a second
                // time.
                if (saveCount > 0) {
                    canvas.restoreToCount(saveCount);
                    saveCount = 0;
                }

                TextLine smartLine = smart.get(0);
                String label = "";
                // A failure while resolving the label is only printed. The footer is still drawn,
                // with an empty label.
                try {
                    ChapterEntry chapterEntry = chapterNavigator.getChapterAt(smartLine.chapter.getIndex());
                    if (chapterEntry != null) {
                        if (textRenderer.isInitialized()) {
                            String resolved = textRenderer.resolve(chapterEntry.uri, smartLine.chapter, Integer.valueOf(smartLine.pageIndex));
                            label = resolved == null ? "" : resolved;
                        } else if (chapterEntry.label != null) {
                            label = chapterEntry.label;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // No footer on full-page illustrations
                if (!smartLine.chapter.getPage(smartLine.pageIndex).isUnderlined() && drawFooter) {
                    drawFooter(canvas, label, node, smartLine.chapter.getMarkCount(), pair);
                }
            }
        } else if (node.getFirstParagraphIndex() == -1002) {
            drawSpecialPage(canvas, node, offsetY0, true, saveCount);
        } else {
            drawSpecialPage(canvas, node, offsetY0, false, saveCount);
        }

        if (saveCount > 0) {
            canvas.restoreToCount(saveCount);
        }

        bodyOffset = resultOffsetY;
        return resultOffsetY;
    }
    /**
     * Text pages span the full width; other pages are inset by the side margins.
     */
    private float getRightEdge(boolean textPage) {
        return textPage ? viewWidth : viewWidth - bottomMargin;
    }
    private float getLeftEdge(boolean textPage) {
        return textPage ? 0 : horizontalMarginStart;
    }
    /**
     * A null node or line list counts as content. Otherwise it is true when any line's page has a
     * chapter id or a full-page image.
     */
    private boolean hasContent(PageInfo node) {
        if (node == null || node.getSegmentList() == null)
            return true;

        List<TextLine> lines = node.getSegmentList();
        for (TextLine line : lines) {
            TextPage page = line.chapter.getPage(line.pageIndex);
            if (page != null) {
                if (!TextUtils.isEmpty(page.getChapterId())) {
                    return true;
                }
                if (page.isUnderlined()) {
                    return true;
                }
            }
        }
        
        return false;
    }
    private void drawBorders(Canvas canvas, List<TextLine> items) {
        try {
            // Side bars are drawn only when no line carries a chapter id or a full-page image
            for (TextLine line: items) {
                TextPage page = line.chapter.getPage(line.pageIndex);
                if (page == null) continue;
                if (!TextUtils.isEmpty(page.getChapterId()) || page.isUnderlined()) {
                    return;
                }
            }
            TextLine first = items.get(0);
            if (first != null) {
                float top = first.marginTop;
                TextLine last = items.get(items.size() - 1);
                float bottom = last.marginTop + last.marginBottom;
                // Draws bars over the left and right margins, from the first line's top to the
                // last line's bottom.
                canvas.drawRect(0, top, horizontalMarginStart, bottom, dividerPaint);
                canvas.drawRect(viewWidth - bottomMargin, top, viewWidth, bottom, dividerPaint);
            }
        } catch (Exception ex) {}
    }
    private void drawImageBlock(Canvas canvas, float marginLeft, TextPage block, TextLine line) {
        String imageUrl = block.getLabel();
        CssStyle style = block.getStyle(styleIndex);
        // Subtracts two margin values and the left and right border widths from the block width;
        // the height subtracts the other margins and the top and bottom borders.
        float availableWidth = block.getWidth() - style.getMarginTopValue() - style.getMarginLeftValue()
                - style.getBorderLeftWidth()  - style.getBorderRightWidth();
        float availableHeight = block.getTop() - style.getMarginBottomValue() - style.getMarginRightValue()
                - style.getBorderTopWidth() - style.getBorderBottomWidth();
        // The loaded bitmap is stored on the block, so only the first draw loads it.
        Bitmap bitmap = block.getThumbnail();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = loadBitmap(imageUrl, availableWidth, availableHeight);
            if (bitmap != null) {
                block.setThumbnail(bitmap);
            }
        }
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // The scale comes from the height alone, so the width follows the bitmap's aspect
            // ratio.
            float scale = availableHeight / bitmap.getHeight();
            matrix.postScale(scale, scale);
            float drawX = 0, drawY = 0;
            int floatStyle = style.getFloatMode();
            // Float mode 1 puts the image at the left; mode 2 puts it after the line's left margin
            // and width. Any other mode draws it at 0,0.
            if (floatStyle == 1) {
                drawX = style.getMarginTopValue() + marginLeft + style.getBorderLeftWidth();
                drawY = line.marginTop + style.getMarginBottomValue() + style.getBorderTopWidth();
            } else if (floatStyle == 2) {
                drawX = line.marginLeft + marginLeft + line.marginRight + style.getMarginTopValue()
                        + style.getBorderLeftWidth();
                drawY = line.marginTop + style.getMarginBottomValue() + style.getBorderTopWidth();
            }
            matrix.postTranslate(drawX, drawY);
            canvas.drawBitmap(bitmap, matrix, null);
            if (debugDraw) {
                RectF rect = new RectF(drawX, drawY, drawX + availableWidth + 1, drawY + availableHeight + 1);
                canvas.drawRect(rect, boldPaint);
            }
            // Without a top border the frame falls back to padding for its thickness.
            float cornerSize = style.getBorderTopWidth();
            if (cornerSize == 0) {
                cornerSize = padding;
            }
            drawBox(canvas, drawX - cornerSize, drawY - cornerSize, availableWidth + 2 * cornerSize,
                    availableHeight + 2 * cornerSize, cornerSize + 1);
        }
    }
    private void drawNoteIcons(Canvas canvas) {
        // Draws the highlight over every clickable rectangle, in list order.
        int count = noteRects.size();
        for (int i = 0; i < count; ++i) {
            Rect noteRect = noteRects.get(i);
            noteIcon.setBounds(noteRect);
            noteIcon.draw(canvas);
        }
    }
    private void drawBox(Canvas canvas, float x, float y, float width, float height,
                         float padding) {
        // The paint is created once with the background colour; later changes to backgroundColor
        // do not reach it.
        if (framePaint == null) {
            framePaint = new Paint();
            framePaint.setColor(backgroundColor);
        }
        // Four sides of the frame
        canvas.drawRect(x, y, x + width, y + padding, framePaint);
        canvas.drawRect(x, y + padding, x + padding, y + height - padding, framePaint);
        canvas.drawRect(x, y + height - padding, x + width, y + height, framePaint);
        canvas.drawRect(x + width - padding, y + padding, x + width, y + height
                - padding, framePaint);
    }
    /**
     * 画页面上的文字行
     */
    private void drawLines(Canvas canvas, PageInfo page, int column)
    {
        // Lines with a marginBottom of 0 take no height and draw nothing, yet each still counts
        // toward the (size - 1) paragraph gaps in the fill height.
        List<TextLine> lines = page.getSegmentList();
        // Integer division: a viewHeight of 1921 gives a top of 480.
        float top = viewHeight / 4;
        float right = viewWidth;
        // Example: three lines with marginBottom 30, extraSpacing 10, paragraphSpacing 8 and
        // paddingBottom 12 give 10 + 2*8 + 12 + 90 = 128. With no lines the gap term goes
        // negative: 10 - 8 + 12 = 14.
        float bottom = extraSpacing + (lines.size() - 1) * paragraphSpacing + paddingBottom;//加上=段落间距
        for (TextLine line : lines)
        {
            bottom = line.marginBottom + bottom;
        }
        //加上背景色填充
        canvas.drawRect(0.0f, top, right + 0.0f, bottom + top, backgroundPaint2);
        // Text starts extraSpacing below the fill's top, which matches the first term of the fill
        // height.
        float y = extraSpacing + top;
        float x;
        float baseLine;
        for (TextLine line : lines)
        {
            TextPage textPage = line.chapter.getPage(line.pageIndex);
            if (line.marginBottom > 0)
            {
                x = contentLeft + line.marginLeft;
                // Here marginBottom is the line height. The line's bottom edge is the base, and
                // glyphs are drawn lineSpacing above it.
                baseLine = line.marginBottom + y;
                //处理容器类标签
                for (int i = 0; i < (line.endIndex - line.startIndex + 1); i++)
                {
                    TextElement element = textPage.getElement(line.startIndex + i);
                    if (element.isTextType())//兼容图片，非文本显示
                    {
                        Paint paint = getPaint(element.getStyle(styleIndex), element.isEnglish());
                        canvas.drawText(String.valueOf(element.character), x, baseLine - line.lineSpacing, paint);
                        if (element.wrapAfter)
                        {
                            // The hyphen sits right after the element and uses bodyPaint, not the
                            // element's cached paint.
                            canvas.drawText("-", element.width + x, baseLine - line.lineSpacing, bodyPaint);
                        }
                    }
                    else if (element.type == TextElement.ElementType.COMMENT)
                    {
                        if (indicatorBitmap != null && !indicatorBitmap.isRecycled())
                        {
                            float y_value = baseLine - line.marginBottom + (line.marginBottom - indicatorBitmap.getHeight()) / 2.0f;
                            canvas.drawBitmap(indicatorBitmap, x, y_value, null);
                        }
                    }
                    else if (element.type == TextElement.ElementType.IMAGE)
                    {
                        Bitmap bitmap = loadBitmap(element.imageUrl, element.width, element.height);
                        // Images rest on the line's bottom edge and extend upward by their height.
                        float y_value = baseLine - element.height;
                        if (bitmap != null){
                            canvas.drawBitmap(bitmap, x, y_value, null);
                        }
                    }
                    // baseline serves as the gap after each element. Every element, drawn or not,
                    // moves x by its width plus this gap.
                    x = x + element.width + element.baseline;
                }
                // The next line begins one paragraphSpacing below this line's bottom.
                y = paragraphSpacing + baseLine;
            }
        }
    }
    /**
     * 画页脚
     */
    private void drawFooter(Canvas canvas, String bookTitle, PageInfo page, int column, PagePair pagePair)
    {
        // The index/total form is used only when downloadTracker reports complete and returns a
        // positive index. Otherwise the text is a two-decimal percentage, e.g. 0.1234 gives
        // "12.34%".
        boolean showPercent = true;
        String progress = "";
        if (downloadTracker != null && downloadTracker.isComplete())
        {
            int index = downloadTracker.getOffset(page.getFirstParagraph().getTitle(), page.offset + 1);
            if (index > 0)
            {
                progress = String.format("%d/%d", index, downloadTracker.getTotalPages());
                showPercent = false;
            }
        }
        if (showPercent)
        {
            progress = String.format("%.2f%%", (getProgress(page) * 100));
        }
        // The ad mark goes in the top-right corner, marginRight in from the edge, and only while
        // backgrounds are drawn.
        if (drawBackground && hasAnnotationAt(pagePair))
        {
            int markWidth = adMarkDrawable.getIntrinsicWidth();
            int markHeight = adMarkDrawable.getIntrinsicHeight();
            int marginRight = (int) context.getResources().getDimension(R.dimen.reader_sdk_book_mark_ad_little_draw_right_padding);
            int left = viewWidth - markWidth - marginRight;
            adMarkDrawable.setBounds(left, 0, left + markWidth, 0 + markHeight);
            adMarkDrawable.draw(canvas);
        }
        // textRenderer.drawFooter draws the footer itself, including the title and the progress
        // text.
        textRenderer.drawFooter(canvas, backgroundPaint, footerTop, viewWidth, viewHeight, horizontalMarginStart, paddingBottom, indentWidth, footerHeight, column, bookTitle, progress, page.startsAtBegin());
    }
    /**
     * 画页面上的标注，返回留待之后再画的标注
     */
    private List<Annotation2> drawAnnotations(Canvas canvas, PageInfo page, int column)
    {
        noteRects.clear();
        List<Annotation2> deferred = new ArrayList<>();
        List<Annotation2> annotations = page.getPositions();
        if (annotations != null)
        {
            for (Annotation2 annotation : annotations)
            {
                // The active selection is skipped here, so it is drawn only once below, with the
                // selection settings.
                if (annotation != activeSelection && annotation.isValid())
                {
                    drawAnnotation(canvas, page, annotation, false, false, column);
                }
                // A deferred highlight is filled here and also returned, so the returned list can
                // hold annotations already drawn.
                if (annotation.hasNote())
                {
                    deferred.add(annotation);
                }
            }
        }
        if (activeSelection != null)
        {
            if (activeSelection.hasNote())
            {
                // The contains check keeps the active selection from being listed twice when the
                // page annotations already hold it.
                if (!deferred.contains(activeSelection))
                {
                    deferred.add(activeSelection);
                }
            }
            else if (selectionMode == 1)
            {
                // Mode 1 fills the selection in highlight colours and records its rects, but does
                // not move the handles.
                drawAnnotation(canvas, page, activeSelection, false, true, column);
            }
            else if ((selectionMode == 0 || selectionMode == 2) && dragState != 1 && (dragState == 2 || dragState == 0))
            {
                // Modes 0 and 2 fill in the selection colour and reposition the handles. The
                // dragState test lets only states 0 and 2 through.
                drawAnnotation(canvas, page, activeSelection, true, true, column);
            }
        }
        return deferred;
    }
    /**
     * 画一个标注区域；isSelection为true时按选择区域画并更新两端的拖动把手
     */
    private void drawAnnotation(Canvas canvas, PageInfo page, Annotation2 annotation, boolean isSelection, boolean recordRects, int column)
    {
        // With a null annotation or page nothing is drawn, and the handles keep their bounds.
        if (annotation != null && page != null)
        {
            float startX;
            switch (column)
            {
                case 0:
                {
                    // Columns 0 and 1 rebuild highlightRects unless isFontBold() holds and the
                    // start handle is already placed. Column 2 never clears the list. So after
                    // column 1 is drawn, the list spans both columns and the two handles can land
                    // in different columns.
                    if (isSelection && (!isFontBold() || startHandle.getBounds().isEmpty()))
                    {
                        highlightRects.clear();
                    }
                    startX = horizontalMarginStart;
                    int iconX = (int) (viewWidth - bottomMargin / 2.0f - noteIcon.getIntrinsicWidth() / 2);
                    break;
                }
                case 1:
                {
                    if (isSelection && (!isFontBold() || startHandle.getBounds().isEmpty()))
                    {
                        highlightRects.clear();
                    }
                    startX = horizontalMarginStart;
                    int iconX = (int) (viewWidth / 2 - columnGap2 / 2.0f - noteIcon.getIntrinsicWidth() / 2);
                    break;
                }
                case 2:
                {
                    startX = viewWidth / 2 + columnGap2;
                    int iconX = (int) (viewWidth - bottomMargin / 2.0f - noteIcon.getIntrinsicHeight() / 2);
                    break;
                }
                default:
                    startX = 0.0f;
                    break;
            }
            List<TextLine> lines = page.getSegmentsBetween(annotation);
            if (lines != null && lines.size() > 0)
            {
                Path path = new Path();
                for (int i = 0; i < lines.size(); i++)
                {
                    TextLine line = lines.get(i);
                    TextPage textPage = line.chapter.getPage(line.pageIndex);
                    // Pages of type 10 get no fill, no recorded rect and no tap area.
                    if (textPage.getType() != 10)
                    {
                        float left = startX + line.marginLeft;
                        float right = left + line.marginRight;
                        // The rect runs from marginTop + 1 to marginTop + marginBottom. For
                        // example, marginTop 100 and marginBottom 30 give 101 to 130.
                        float top = 1.0f + line.marginTop;
                        float bottom = line.marginBottom + top - 1.0f;
                        //标注从本行中间开始
                        if (annotation.startLine == line.pageIndex && annotation.startOffset > line.startIndex)
                        {
                            // Moves left past every element before startOffset, each counted with
                            // its trailing gap.
                            for (int k = 0; k < annotation.startOffset - line.startIndex; k++)
                            {
                                TextElement element = textPage.getElement(line.startIndex + k);
                                left = left + element.width + element.baseline;
                            }
                        }
                        //标注在本行中间结束
                        if (annotation.endLine == line.pageIndex && annotation.endOffset < line.endIndex)
                        {
                            // From endOffset to the line end, each trailing gap is removed. Widths
                            // are removed only past endOffset, so the element at endOffset stays
                            // covered. The hyphen width is also removed when the line's last
                            // element wraps.
                            for (int k = annotation.endOffset - line.startIndex; k <= line.endIndex - line.startIndex; k++)
                            {
                                TextElement element = textPage.getElement(line.startIndex + k);
                                right -= element.baseline;
                                if (k != annotation.endOffset - line.startIndex)
                                {
                                    right -= element.width;
                                }
                                if (k == line.endIndex - line.startIndex && element.wrapAfter)
                                {
                                    right -= hyphenWidth;
                                }
                            }
                        }
                        // Both edges are clamped into [horizontalMarginStart, viewWidth -
                        // bottomMargin], whatever the column.
                        if (left < horizontalMarginStart)
                        {
                            left = horizontalMarginStart;
                        }
                        else if (left > viewWidth - bottomMargin)
                        {
                            left = viewWidth - bottomMargin;
                        }
                        if (right < horizontalMarginStart)
                        {
                            right = horizontalMarginStart;
                        }
                        else if (right > viewWidth - bottomMargin)
                        {
                            right = viewWidth - bottomMargin;
                        }
                        if (isSelection)
                        {
                            highlightPaint.setColor(selectionColor);
                            path.moveTo(left, top);
                            path.lineTo(right, top);
                            path.lineTo(right, bottom);
                            path.lineTo(left, bottom);
                            path.close();
                            canvas.drawPath(path, highlightPaint);
                            // The path is reset after each line so the next line's rect is not
                            // drawn on top of earlier ones.
                            path.reset();
                        }
                        else
                        {
                            byte type = textPage.getType();
                            // Pages of types 41 and 39 get no highlight fill, but they still
                            // record rects and tap areas.
                            if (type != 41 && type != 39)
                            {
                                // The annotation equal to bookModel is filled in the active colour
                                // and gets no tap area below.
                                if (bookModel != null && bookModel == annotation)
                                {
                                    highlightPaint.setColor(activeHighlightColor);
                                }
                                else
                                {
                                    highlightPaint.setColor(highlightColor);
                                }
                                canvas.drawRect(left, top, right, bottom, highlightPaint);
                            }
                        }
                        if (recordRects)
                        {
                            RectF rect = new RectF(left, top, right, bottom);
                            highlightRects.add(rect);
                        }
                        //标注最后一行的末尾留出可点击区域
                        if ((bookModel == null || bookModel != annotation) && i == lines.size() - 1
                                && line.pageIndex == annotation.endLine && line.endIndex >= annotation.endOffset
                                && annotation.hasNote())
                        {
                            // The tap area starts at the right edge of the last covered line and
                            // is one highlight icon wide. Its top is bottom + lineGap/2 minus half
                            // the icon height; its bottom is bottom + 2 plus half the icon height.
                            Rect rect = new Rect((int) right, (int) (lineGap / 2.0f + bottom - noteIcon.getIntrinsicHeight() / 2),
                                    (int) (right + noteIcon.getIntrinsicWidth()),
                                    (int) (bottom + 2.0f + noteIcon.getIntrinsicHeight() / 2));
                            noteRects.add(rect);
                        }
                    }
                }
                if (isSelection && highlightRects.size() > 0)
                {
                    RectF first = highlightRects.get(0);
                    RectF last = highlightRects.get(highlightRects.size() - 1);
                    // Handles move only when the first rect's left differs from the last rect's
                    // right, or the rows differ. Otherwise they keep their previous bounds.
                    if (first.left != last.right || first.top != last.top)
                    {
                        // Both handles use the start handle's size. The start handle is centred on
                        // the first rect's left edge and ends at that rect's bottom. The end
                        // handle is centred on the last rect's right edge and starts at that
                        // rect's top.
                        int handleWidth = startHandle.getIntrinsicWidth();
                        int handleHeight = startHandle.getIntrinsicHeight();
                        startHandle.setBounds((int) first.left - handleWidth / 2, (int) first.bottom - handleHeight,
                                (int) first.left + handleWidth / 2, (int) first.bottom);
                        endHandle.setBounds((int) last.right - handleWidth / 2, (int) last.top,
                                handleWidth / 2 + (int) last.right, (int) last.top + handleHeight);
                    }
                }
            }
            else if (columnIndex == 0)
            {
                // Zero bounds also make the next selection clear highlightRects, even when
                // isFontBold() holds.
                startHandle.setBounds(0, 0, 0, 0);
                endHandle.setBounds(0, 0, 0, 0);
            }
        }
    }
    /**
     * Handles are drawn over everything else, under the same mode and drag rules as the selection
     * fill. autoIndent and canGoNext each gate one handle.
     */
    private void drawForeground(Canvas canvas)
    {
        if (activeSelection != null
                && (selectionMode == 0 || selectionMode == 2)
                && dragState != 1)
        {
            if (autoIndent)
            {
                startHandle.draw(canvas);
            }
            if (canGoNext)
            {
                endHandle.draw(canvas);
            }
        }
    }
    /**
     * 画背景色和背景图
     */
    private void drawLineBackgrounds(Canvas canvas, List<TextLine> lines, int column)
    {
        // For a column other than 0, 1 or 2, startX stays 0.
        float startX = 0;
        switch (column)
        {
            case 0:
                startX = horizontalMarginStart;
                break;
            case 1:
                startX = horizontalMarginStart;
                break;
            case 2:
            {
                float half = viewWidth / 2;
                startX = columnGap2 + half;
                break;
            }
            default:
                break;
        }
        Paint paint = fillPaint;
        List<TextLine> blockLines = new ArrayList<>();
        TextPage lastBlockPage = null;
        int i = 0;
        Bitmap currentBitmap = null;
        while (i < lines.size())
        {
            TextLine textLine = lines.get(i);
            TextPage textPage = textLine.chapter.getPage(textLine.pageIndex);
            Bitmap bm;
            // Only the first page with a chapter id loads a bitmap; once currentBitmap is set,
            // later lines reuse it. A freshly loaded bitmap is cropped to the view's ratio and
            // cached on the page with setBitmap.
            if (currentBitmap == null && !TextUtils.isEmpty(textPage.getChapterId()))
            {
                bm = textPage.getBitmap();
                if (bm == null || bm.isRecycled())
                {
                    Bitmap loaded = loadBitmap(textPage.getChapterId(), (float) viewWidth, (float) viewHeight);
                    if (loaded != null)
                    {
                        bm = cropToRatio(loaded, viewWidth, viewHeight, true);
                    }
                    if (bm != null)
                    {
                        textPage.setBitmap(bm);
                    }
                }
                if (bm == null)
                {
                    bm = currentBitmap;
                }
            }
            else
            {
                bm = currentBitmap;
            }
            // Only these page types get fills. Pages of other types can still supply the bitmap.
            // Neither those pages nor lines of zero height close an open block.
            switch (textPage.getType())
            {
                case 0:
                case 15:
                case 21:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                {
                    if (textLine.marginBottom > 0)
                    {
                        CssStyle style = textPage.getStyle(styleIndex);
                        if (lastBlockPage == null)//之前没画这块节点内的容器标签
                        {
                            // A colour of 0 counts as no background.
                            if (style.hasBackgroundColor() && style.getBackgroundColor() != 0)
                            {
                                //当前有背景色
                                blockLines.add(textLine);
                                lastBlockPage = textPage;
                            }
                            else
                            {
                                drawHighlightSpans(startX, textPage, textLine, canvas, paint);
                            }
                        }
                        else
                        {
                            if (textPage == lastBlockPage)//正在画这块的节点内的容器标签
                            {
                                blockLines.add(textLine);
                            }
                            else
                            {
                                // A change of page closes the open block. Its fill is drawn before
                                // its spans, so the spans show on top.
                                drawBlockBackground(startX, lastBlockPage, lines, blockLines, canvas, paint);

                                for (int k = 0; k < blockLines.size(); k++)
                                {
                                    drawHighlightSpans(startX, lastBlockPage, blockLines.get(k), canvas, paint);
                                }
                                lastBlockPage = null;
                                blockLines.clear();

                                if (style.hasBackgroundColor() && style.getBackgroundColor() != 0)
                                {
                                    //当前有背景色
                                    blockLines.add(textLine);
                                    lastBlockPage = textPage;
                                }
                                else
                                {
                                    drawHighlightSpans(startX, textPage, textLine, canvas, paint);
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            i++;
            currentBitmap = bm;
        }
        // Closes the block still open after the last line.
        if (lastBlockPage != null)
        {
            drawBlockBackground(startX, lastBlockPage, lines, blockLines, canvas, paint);
            for (int k = 0; k < blockLines.size(); k++)
            {
                drawHighlightSpans(startX, lastBlockPage, blockLines.get(k), canvas, paint);
            }
            blockLines.clear();
        }
        // The page bitmap is painted last, stretched to the view size, and skipped while
        // isFontBold() holds. A 540x960 bitmap on a 1080x1920 view scales by 2 on both axes.
        if (null != currentBitmap && !isFontBold())
        {
            Matrix m = new Matrix();
            int width = currentBitmap.getWidth();
            int height = currentBitmap.getHeight();
            if (width > 0 && height > 0)
            {
                m.postScale(viewWidth * 1.0f / width, viewHeight * 1.0f / height);
                canvas.drawBitmap(currentBitmap, m, null);
            }
        }
    }
    private void drawHighlightSpans(float startX, TextPage textPage, TextLine textLine, Canvas canvas, Paint paint)
    {
        // Fills behind each printable element whose background colour is non-zero. x advances for
        // every element, printable or not.
        float currentXx = startX + textLine.marginLeft;
        int currentColor;
        float markPadding;
        for (int i = 0; i < (textLine.endIndex - textLine.startIndex) + 1; i++)
        {
            TextElement element = textPage.getElement(textLine.startIndex + i);
            if (element.isPrintable())
            {
                currentColor = element.getStyle(styleIndex).getBackgroundColor();
                if (currentColor != 0)
                {
                    paint.setColor(currentColor);
                    // When the next element also has a background colour, the fill runs on over
                    // the gap so adjacent spans join.
                    TextElement next = textPage.getElement(textLine.startIndex + i + 1);
                    markPadding = 0f;
                    if (next != null)
                    {
                        CssStyle cssStyle = next.getStyle(styleIndex);
                        if (cssStyle != null && cssStyle.getBackgroundColor() != 0)
                        {
                            markPadding = element.baseline;
                        }
                    }
                    canvas.drawRect(currentXx, textLine.marginTop, (element.width + currentXx + markPadding), textLine.marginBottom + textLine.marginTop, paint);
                }
            }
            currentXx = element.width + currentXx + element.baseline;
        }
    }
    private void drawBlockBackground(float startXx, TextPage textPage, List<TextLine> allLines, List<TextLine> blockLines, Canvas canvas, Paint paint)
    {
        // An empty block draws nothing.
        float padding = 0f;

        if (!blockLines.isEmpty())
        {
            TextLine block = blockLines.get(0);
            TextLine blockBottom = blockLines.get(blockLines.size() - 1);
            CssStyle style = textPage.getStyle(styleIndex);
            // Horizontally the fill lies inside the block's margins and borders. Left is startXx
            // plus the margin and the left border width. Right is startXx + contentWidth minus the
            // margin and the right border width.
            float startX = startXx + (style.hasMarginLeft() ? style.getMarginTopValue() : 0f);
            float leftSchoolHeight = (style.hasBorderLeftWidth() ? style.getBorderLeftWidth() : 0f);
            float right = startXx + contentWidth - (style.hasMarginRight() ? style.getMarginLeftValue() : 0f) - (style.hasBorderRightWidth() ? style.getBorderRightWidth() : padding);
            float y_bottom, y_top;
            if (block.hasHorizontalPadding)
            {
                if (allLines.indexOf(block) == 0)
                {
                    if (!style.hasBorderTopWidth())
                    {
                        // Example: marginTop 200, contentWidth 10 and leftPadding 8 give 182. That
                        // is the lower edge of the top border band drawn in drawDecorations.
                        y_top = block.marginTop - block.contentWidth - block.leftPadding;
                    }
                    else
                    {
                        y_top = block.marginTop - block.contentWidth - block.leftPadding;
                    }
                }
                else
                {
                    y_top = block.marginTop - block.contentWidth - block.leftPadding;
                }
            }
            else
            {
                if (allLines.indexOf(block) == 0)
                {
                    y_top = block.marginTop - block.contentWidth;
                }
                else
                {
                    y_top = block.marginTop - block.contentWidth;
                }
            }

            if (blockBottom.hasVerticalPadding)
            {
                if (allLines.indexOf(blockBottom) == allLines.size() - 1)
                {
                    if (!style.hasBorderTopWidth())
                    {
                        // This equals the top of the bottom border band in drawDecorations, so
                        // that border starts where the fill ends.
                        y_bottom = blockBottom.marginTop + blockBottom.marginBottom + blockBottom.contentHeight + blockBottom.topPadding;
                    }
                    else
                    {
                        y_bottom = blockBottom.marginTop + blockBottom.marginBottom + blockBottom.contentHeight + blockBottom.topPadding;
                    }
                }
                else
                {
                    y_bottom = blockBottom.marginTop + blockBottom.marginBottom + blockBottom.contentHeight + blockBottom.topPadding;
                }
            }
            else
            {
                if (allLines.indexOf(blockBottom) == allLines.size() - 1)
                {
                    y_bottom = blockBottom.marginTop + blockBottom.marginBottom + blockBottom.contentHeight;
                }
                else
                {
                    y_bottom = blockBottom.marginTop + blockBottom.marginBottom + blockBottom.contentHeight;
                }
            }
            paint.setColor(style.getBackgroundColor());
            canvas.drawRect((leftSchoolHeight + startX), y_top, right, y_bottom, paint);
        }
    }
    //画块级节点的上下左右边框
    private void drawDecorations(Canvas canvas, List<TextLine> lines, int column, float indexEnd, float indent)
    {
        float startX = 0;
        switch (column)
        {
            case 0:
                startX = horizontalMarginStart;
                break;
            case 1:
                startX = horizontalMarginStart;
                break;
            case 2:
                startX = viewWidth / 2 + columnGap2;
                break;
            default:
                break;
        }
        // For left borders, prevRow and lastRow are the first and last lines of the open run of
        // one page. For right borders, lastRow3 and lastRow2 play that role. A run ends at a line
        // of a different listed-type page with a positive marginBottom, or after the loop.
        TextPage prevPage = null;
        TextLine prevRow = null;
        TextLine lastRow = null;
        TextPage lastPage = null;
        TextLine lastRow3 = null;
        TextLine lastRow2 = null;
        for (int i = 0; i < lines.size(); i++)
        {
            TextLine line = lines.get(i);
            TextPage page = line.chapter.getPage(line.pageIndex);
            CssStyle style = page.getStyle(styleIndex);
            //左右边框,每个节点先画第一行
            switch (page.getType())
            {
                case 0:
                case 15:
                case 21:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                {
                    if (line.marginBottom > 0)
                    {
                        float margin_left = style.hasMarginLeft() ? style.getMarginTopValue() : 0f;
                        float margin_right = style.hasMarginRight() ? style.getMarginLeftValue() : 0f;
                        if (line.hasHorizontalPadding && style.hasBorderTopWidth())
                        {
                            float rectLeft = (startX + margin_left);
                            // Example: marginTop 200, contentWidth 10, leftPadding 8 and
                            // rightPadding 2 give a band from 180 to 182. rightPadding is the
                            // border's thickness.
                            float rectTop = line.marginTop - line.contentWidth - line.leftPadding - line.rightPadding;
                            // The band spans indexEnd minus both margins.
                            float rectRight = (indexEnd - margin_left - margin_right + rectLeft);
                            float rectHeight = (line.rightPadding + rectTop);
                            borderPaint.setColor(style.getBorderTopColor());
                            RectF rect = new RectF(rectLeft, rectTop, rectRight, rectHeight);
                            int borderTopStyle = style.getBorderTopStyle();
                            drawBorderStyle(canvas, borderPaint, rect, 0, borderTopStyle);
                            // borderPaint is reset after each border so colour and style do not
                            // carry into the next one.
                            borderPaint.reset();
                        }
                        if (line.hasVerticalPadding && style.hasBorderBottomWidth())
                        {
                            float rectLeft = (startX + margin_left);
                            float rectTop = line.marginTop + line.marginBottom + line.contentHeight + line.topPadding;
                            float rectRight = (indexEnd - margin_left - margin_right + rectLeft);
                            // The bottom band's thickness is bottomPadding.
                            float rectHeight = (line.bottomPadding + rectTop);
                            borderPaint.setColor(style.getBorderBottomColor());
                            RectF rect = new RectF(rectLeft, rectTop, rectRight, rectHeight);
                            int borderStyle = style.getBorderBottomStyle();
                            drawBorderStyle(canvas, borderPaint, rect, 0, borderStyle);
                            borderPaint.reset();
                        }
                        if (prevPage == null)//之前没画这块节点内的容器标签，画边框
                        {
                            if (style.hasBorderLeftWidth())
                            {
                                lastRow = line;
                                prevRow = line;
                                prevPage = page;
                            }
                        }
                        else
                        {
                            if (page == prevPage)//正在画这块的节点内的容器标签
                            {
                                lastRow = line;
                            }
                            else
                            {
                                drawLeftBorder(prevPage, prevRow, lastRow, canvas, borderPaint, startX);
                                borderPaint.reset();
                                prevPage = null;
                                prevRow = null;
                                lastRow = null;
                                if (style.hasBorderLeftWidth())
                                {
                                    lastRow = line;
                                    prevRow = line;
                                    prevPage = page;
                                }
                            }
                        }
                        if (lastPage == null)//之前没画一行内容
                        {
                            if (style.hasBorderRightWidth())
                            {
                                lastRow3 = line;
                                lastPage = page;
                                lastRow2 = line;
                            }
                        }
                        else
                        {
                            if (page == lastPage)//又来了一行
                            {
                                lastRow2 = line;
                            }
                            else
                            {
                                drawRightBorder(lastPage, lastRow3, lastRow2, canvas, borderPaint, startX, indexEnd);
                                borderPaint.reset();
                                lastRow2 = null;
                                lastPage = null;
                                lastRow3 = null;

                                if (style.hasBorderRightWidth())
                                {
                                    lastRow3 = line;
                                    lastPage = page;
                                    lastRow2 = line;
                                }

                            }
                        }
                    }
                    break;
                }

                case 39:
                {
                    //画上下边框，代码类
                    if (line.marginBottom > 0)
                    {
                        if (style.hasBorderTopWidth())
                        {
                            // On type 39 pages every line gets its own top and bottom bands,
                            // spanning the line from marginLeft + indent.
                            float rectLeft = (line.marginLeft + indent);
                            float rectTop = line.marginTop - line.contentWidth - line.leftPadding - line.rightPadding;
                            float rectRight = (line.contentWidth + rectLeft);
                            float rectHeight = (line.rightPadding + rectTop);
                            borderPaint.setColor(style.getBorderTopColor());
                            RectF rect = new RectF(rectLeft, rectTop, rectRight, rectHeight);
                            int borderTopStyle = style.getBorderTopStyle();
                            drawBorderStyle(canvas, borderPaint, rect, 0, borderTopStyle);
                            borderPaint.reset();
                        }
                        if (style.hasBorderBottomWidth())
                        {
                            float rectLeft = (line.marginLeft + indent);
                            float rectTop = line.marginTop + line.marginBottom + line.contentHeight + line.topPadding;
                            float rectRight = (line.contentWidth + rectLeft);
                            float rectHeight = (line.bottomPadding + rectTop);
                            borderPaint.setColor(style.getBorderBottomColor());
                            RectF rect = new RectF(rectLeft, rectTop, rectRight, rectHeight);
                            int borderStyle = style.getBorderBottomStyle();
                            drawBorderStyle(canvas, borderPaint, rect, 0, borderStyle);
                            borderPaint.reset();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        //最后还要画一下还没画完的左右边框
        if (prevPage != null)
        {
            drawLeftBorder(prevPage, prevRow, lastRow, canvas, borderPaint, startX);
            borderPaint.reset();
        }
        if (lastPage != null)
        {
            drawRightBorder(lastPage, lastRow3, lastRow2, canvas, borderPaint, startX, indexEnd);
            borderPaint.reset();
        }
    }
    private void drawLeftBorder(TextPage page, TextLine startLine, TextLine endLine, Canvas canvas, Paint borderPaint, float left) {
        if (page.getStyle(styleIndex).hasMarginLeft())
            left += page.getStyle(styleIndex).getMarginTopValue();
        float top = startLine.hasHorizontalPadding ? (startLine.marginTop - startLine.contentWidth - startLine.leftPadding - startLine.rightPadding) : startLine.marginTop;
        float width = page.getStyle(styleIndex).getBorderLeftWidth();
        float bottom = endLine.hasVerticalPadding ? (endLine.marginTop + endLine.marginBottom + endLine.contentHeight + endLine.topPadding + endLine.bottomPadding) : (endLine.marginTop + endLine.marginBottom);
        borderPaint.setColor(page.getStyle(styleIndex).getBorderLeftColor());
        drawBorderStyle(canvas, borderPaint, new RectF(left, top, left + width, bottom), 1, page.getStyle(styleIndex).getBorderLeftStyle());
    }
    private void drawRightBorder(TextPage page, TextLine startLine, TextLine endLine, Canvas canvas, Paint borderPaint, float left, float pageWidth) {
        float width = page.getStyle(styleIndex).getBorderRightWidth();
        left = left + pageWidth - (page.getStyle(styleIndex).hasMarginRight() ? page.getStyle(styleIndex).getMarginLeftValue() : 0) - width;
        float top = startLine.hasHorizontalPadding ? (startLine.marginTop - startLine.contentWidth - startLine.leftPadding - startLine.rightPadding) : startLine.marginTop;
        float bottom = endLine.hasVerticalPadding ? (endLine.marginTop + endLine.marginBottom + endLine.contentHeight + endLine.topPadding + endLine.bottomPadding) : (endLine.marginTop + endLine.marginBottom);
        borderPaint.setColor(page.getStyle(styleIndex).getBorderRightColor());
        drawBorderStyle(canvas, borderPaint, new RectF(left, top, left + width, bottom), 1, page.getStyle(styleIndex).getBorderRightStyle());
    }
    /**
     * orientation 0 is a horizontal edge and 1 a vertical one; other values draw nothing for the
     * double and dashed styles.
     */
    private void drawBorderStyle(Canvas canvas, Paint borderPaint, RectF rect, int orientation, int style) {
        switch (style) {
            case 16: // 实线
                canvas.drawRect(rect, borderPaint);
                break;
            case 32: // 双线
                if (orientation == 0) {
                    // The double style splits the thickness into thirds and fills the outer two,
                    // so a 6px edge gives two 2px bars with a 2px gap.
                    float height = (rect.bottom - rect.top) / 3;
                    canvas.drawRect(rect.left, rect.top, rect.right, rect.top + height, borderPaint);
                    canvas.drawRect(rect.left, rect.bottom - height, rect.right, rect.bottom, borderPaint);
                } else if (orientation == 1) {
                    float left = (rect.right - rect.left) / 3;
                    canvas.drawRect(rect.left, rect.top, rect.left + left, rect.bottom, borderPaint);
                    canvas.drawRect(rect.right - left, rect.top, rect.right, rect.bottom, borderPaint);
                }
                break;
            case 8: // 虚线
                // The dashed style switches borderPaint to STROKE with a dash effect, and these
                // settings stay on the caller's paint after return.
                borderPaint.setStyle(Paint.Style.STROKE);
                // Dashes are 10 on and 5 off, starting at phase 1.
                borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 10, 5}, 1));
                if (orientation == 0) {
                    // Stroke width equals the rect thickness so the dash line covers the same band
                    // as a solid fill.
                    borderPaint.setStrokeWidth(rect.bottom - rect.top);
                    canvas.drawLine(rect.left, rect.top, rect.right, rect.top, borderPaint);
                } else if (orientation == 1) {
                    borderPaint.setStrokeWidth(rect.right - rect.left);
                    canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, borderPaint);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean isHit(float x, float y) {
        // With no highlight rects nothing is hit and the handle flags keep their previous values.
        if (highlightRects.size() > 0) {
            Rect hitRect = new Rect();
            // The start handle is checked first, so where both handle areas overlap the start
            // handle wins.
            if (autoIndent) {
                hitRect.set(startHandle.getBounds().left, startHandle.getBounds().top, startHandle.getBounds().right, startHandle.getBounds().bottom);
                int w = hitRect.width();
                int h = hitRect.height();
                // The start handle's touch area grows 4 widths to the left, half a width to the
                // right and one height upward. A 20x30 handle at (100,200,120,230) accepts x from
                // 20 to 130 and y from 170 to 230.
                hitRect.left -= w * 4;
                hitRect.right += w / 2;
                hitRect.top -= h;
                if (hitRect.contains((int) x, (int) y)) {
                    // checkPrevious/checkNext record which end handleDrag will move; a hit on the
                    // highlight body clears both.
                    checkPrevious = true;
                    checkNext = false;
                    return true;
                }
            }
            if (canGoNext) {
                hitRect.set(endHandle.getBounds().left, endHandle.getBounds().top, endHandle.getBounds().right, endHandle.getBounds().bottom);
                int w = hitRect.width();
                int h = hitRect.height();
                // The end handle's area is the mirror of the start handle's: half a width left, 4
                // widths right and one height downward.
                hitRect.left -= w / 2;
                hitRect.right += w * 4;
                hitRect.bottom += h;
                if (hitRect.contains((int) x, (int) y)) {
                    checkPrevious = false;
                    checkNext = true;
                    return true;
                }
            }
            RectF hitRectF = new RectF();
            for (RectF rectf : highlightRects) {
                hitRectF.set(rectf.left, rectf.top, rectf.right, rectf.bottom);
                // Each highlight rect is padded 2px above and 2px plus lineSpacing below, so the
                // gap between lines still counts as a hit.
                hitRectF.top -= 2;
                hitRectF.bottom += 2;
                hitRectF.bottom += lineSpacing;
                if (hitRectF.contains(x, y)) {
                    checkPrevious = false;
                    checkNext = false;
                    return true;
                }
            }
        }
        return false;
    }
    // 所有划线区域及把柄合在一起的外框
    @Override
    public Rect getSelectionBounds() {
        Rect bounds = new Rect();
        if (highlightRects.size() > 0) {
            // The first rect seeds the bounds; later rects only widen them.
            for (int i = 0; i < highlightRects.size(); i++) {
                RectF rectf = highlightRects.get(i);
                if (i == 0) {
                    bounds.left = (int) rectf.left;
                    bounds.top = (int) rectf.top;
                    bounds.right = (int) rectf.right;
                    bounds.bottom = (int) rectf.bottom;
                } else {
                    // A top or bottom below indentWidth is not taken, but a negative bound is
                    // always replaced.
                    if ((bounds.top > rectf.top || bounds.top < 0) && rectf.top >= indentWidth)
                        bounds.top = (int) rectf.top;
                    if (bounds.left > rectf.left)
                        bounds.left = (int) rectf.left;
                    if (bounds.right < rectf.right)
                        bounds.right = (int) rectf.right;
                    if ((bounds.bottom < rectf.bottom || bounds.bottom < 0) && rectf.bottom >= indentWidth)
                        bounds.bottom = (int) rectf.bottom;
                }
            }
            // Handles are included only for a fresh selection (selectionMode 0) and when dragState
            // is not 1.
            if (dragState != 1 && selectionMode == 0) {
                if (startHandle.getBounds().top < bounds.top && startHandle.getBounds().top >= indentWidth)
                    bounds.top = startHandle.getBounds().top;
                if (endHandle.getBounds().bottom > bounds.bottom && endHandle.getBounds().bottom >= indentWidth)
                    bounds.bottom = endHandle.getBounds().bottom;
            }
        }
        return bounds;
    }
    // 最后一个划线区域右下角的批注图标位置
    @Override
    public Rect getNoteIconBounds() {
        Rect bounds = new Rect();
        int size = highlightRects.size();
        if (size > 0) {
            // Only the last highlight rect is used; the loop changes nothing for earlier entries.
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    RectF rectf = highlightRects.get(i);
                    bounds.left = (int) rectf.right;
                    // The icon's left edge sits at the rect's right edge and it is centred
                    // vertically on bottom + 2. A rect ending at (300,500) with a 40x40 icon gives
                    // (300,482,340,522).
                    bounds.top = (int) (rectf.bottom + 2 - noteIcon.getIntrinsicHeight() / 2);
                    bounds.right = (int) (rectf.right + noteIcon.getIntrinsicWidth());
                    bounds.bottom = (int) (rectf.bottom + 2 + noteIcon.getIntrinsicHeight() / 2);
                }
            }
        }
        return bounds;
    }
    // 返回 2 表示点中已有划线, 3 表示点中划线的批注图标
    @Override
    public int selectMarkAt(float x, float y) {
        // The local value shadows the field: 0 means no hit, while the field is set to 1 on any
        // hit.
        int selectionMode = 0;
        PageInfo info = null;
        float staggerOffset = scrollOffset;
        // With columnIndex 0 only the current page is searched. Otherwise the screen is split into
        // three regions, the middle one belongs to nextPage when scrollOffset is non-negative and
        // to currentPage otherwise, and a touch outside all three returns 0.
        if (columnIndex == 0) {
            info = currentHolder.left;
        } else {
            RectF rectTopFull = new RectF();
            RectF rectTopPart = new RectF();
            RectF rectBottomPart = new RectF();
            computeRegionRects(staggerOffset, rectTopFull, rectTopPart, rectBottomPart);
            if (rectTopFull.contains(x, y)) {
                info = currentHolder.left;
            } else if (rectTopPart.contains(x, y)) {
                if (staggerOffset >= 0) {
                    info = nextPage.left;
                } else {
                    info = currentPage.left;
                }
            } else if (rectBottomPart.contains(x, y)) {
                info = nextPage.left;
            } else {
                return selectionMode;
            }
        }
        if (info == null || !info.hasContent()) return selectionMode;
        float contentStartPos = horizontalMarginStart;
        RectF lineRect = new RectF();
        RectF hitRect = new RectF();
        List<Annotation2> pageSelections = info.getPositions();
        List<TextLine> pageLines = info.getSegmentList();
        if (columnIndex == 0) {
            layoutLines(pageLines);
        }
        for (Annotation2 selection : pageSelections) {
            // Annotations whose start and end offsets are both 0 are ignored.
            if (selection.startOffset == 0 && selection.endOffset == 0) continue;
            if (bookModel != null && selection == bookModel) continue;
            List<TextLine> selectionLines = info.getSegmentsBetween(selection);
            for (int i = 0; i < selectionLines.size(); i++) {
                TextLine line = selectionLines.get(i);
                TextPage page = line.chapter.getPage(line.pageIndex);
                lineRect.left = contentStartPos + line.marginLeft;
                lineRect.right = lineRect.left + line.marginRight;
                lineRect.top = line.marginTop;
                lineRect.bottom = lineRect.top + line.marginBottom + lineSpacing;
                // Narrow the line rect to the selection. On its start line the left edge moves
                // past every element before selection.startIndex; with a line starting at 10 and
                // startIndex 13, elements 10 to 12 are skipped.
                if (selection.startLine == line.pageIndex && selection.startIndex > line.startIndex) {
                    for (int j = 0; j < selection.startIndex - line.startIndex; j++) {
                        TextElement fromElem = page.getElement(line.startIndex + j);
                        lineRect.left += fromElem.width;
                        lineRect.left += fromElem.baseline;
                    }
                }
                if (selection.endLine == line.pageIndex && selection.endIndex < line.endIndex) {
                    // Elements after the end element are removed from the right edge in full. The
                    // end element loses only its trailing baseline, and a hyphen width comes off
                    // when the line's last element wraps.
                    for (int j = selection.endIndex - line.startIndex; j <= line.endIndex - line.startIndex; j++) {
                        TextElement toElem = page.getElement(line.startIndex + j);
                        lineRect.right -= toElem.baseline;
                        if (j != selection.endIndex - line.startIndex) lineRect.right -= toElem.width;
                        if (j == line.endIndex - line.startIndex && toElem.wrapAfter)
                            lineRect.right -= hyphenWidth;
                    }
                }
                // The note icon is tested before the line rect so a touch near the icon returns 3,
                // not 2. The area runs 1.5 icon sizes left and up and 2 icon sizes right and down
                // from the line's bottom-right corner.
                if (i == selectionLines.size() - 1 && selection.hasNote()) {
                    // 当划线带批注时， 判断是否在批注位置
                    hitRect.set(lineRect.right - noteIcon.getIntrinsicWidth() * 3 / 2, lineRect.bottom - noteIcon.getIntrinsicHeight() * 3 / 2, lineRect.right + noteIcon.getIntrinsicWidth() * 2, lineRect.bottom + noteIcon.getIntrinsicHeight() * 2);
                    if (hitRect.contains(x, y)) {
                        activeSelection = selection;
                        this.selectionMode = 1;
                        selectionMode = 3;
                        // This break only leaves the line loop; the check below ends the
                        // annotation loop.
                        break;
                    }
                }
                if (lineRect.contains(x, y)) {
                    activeSelection = selection;
                    this.selectionMode = 1;
                    selectionMode = 2;
                    break;
                }
            }
            if (selectionMode != 0) break;
        }
        return selectionMode;
    }
    // 由某点计算当前点下一个字的位置index
    @Override
    public int selectWordAt(float x, float y) {
        // Returns 0 for no text hit, 1 for a new one-character selection and 2 when the touch
        // lands inside an existing annotation.
        int selectionMode = 0;
        PageInfo info = null;
        float staggerOffset = scrollOffset;
        if (columnIndex == 0) {
            info = currentHolder.left;
        } else {
            RectF rectTopFull = new RectF();
            RectF rectTopPart = new RectF();
            RectF rectBottomPart = new RectF();
            computeRegionRects(staggerOffset, rectTopFull, rectTopPart, rectBottomPart);
            if (rectTopFull.contains(x, y)) {
                info = currentHolder.left;
            } else if (rectTopPart.contains(x, y)) {
                if (staggerOffset >= 0) {
                    info = nextPage.left;
                } else {
                    info = currentPage.left;
                }
            } else if (rectBottomPart.contains(x, y)) {
                info = nextPage.left;
            } else {
                return selectionMode;
            }
        }
        if (info == null || !info.hasContent()) return 0;
        float contentStartPos = horizontalMarginStart;
        List<TextLine> pageLines = info.getSegmentList();
        RectF lineRect = new RectF();
        if (columnIndex == 0) {
            layoutLines(pageLines);
        }
        for (int i = 0; i < pageLines.size(); i++) {
            TextLine line = pageLines.get(i);
            TextPage page = line.chapter.getPage(line.pageIndex);
            // Lines on pages of these types never take a selection.
            if (page.getType() == 10 || page.getType() == 39
                    || page.getType() == 41 || page.getType() == 42) continue;
            lineRect.set(contentStartPos + line.marginLeft, line.marginTop - line.contentWidth, contentStartPos + line.marginLeft + line.marginRight, line.marginTop + line.marginBottom + line.contentHeight);
            if (lineRect.contains(x, y)) {
                float x_from = contentStartPos + line.marginLeft;
                int j;
                TextElement elem = null;
                // The element count of a line is endIndex - startIndex + 1; each element spans its
                // width plus its trailing baseline.
                for (j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    elem = page.getElement(line.startIndex + j);
                    if (x < x_from + elem.width + elem.baseline) break;
                    x_from = x_from + elem.width + elem.baseline;
                }
                // 处理横排中点击以某一行空白处, 选中最后一个字
                if (j == line.endIndex - line.startIndex + 1) {
                    j = line.endIndex - line.startIndex;
                    elem = page.getElement(line.endIndex);
                }
                // When the hit element is not text the scan goes on to later lines, and 0 is
                // returned if none matches.
                if (elem.isTextType()) {
                    int startCharIndex = elem.charIndex;   //  字
                    int endCharIndex = elem.charIndex;
                    int startCursor = j + line.startIndex; // 游标
                    int endCursor = j + line.startIndex;
                    // An English element grows to the whole word: a found range replaces that
                    // side's char index and cursor, and a side with no range keeps the touched
                    // element.
                    if (elem.type == TextElement.ElementType.ENGLISH) {
                        Range prevRange = findPrevEnglish(pageLines, i, j, line.pageIndex);
                        Range nextRange = findNextEnglish(pageLines, i, j, line.pageIndex);
                        if (prevRange != null && nextRange == null) {
                            startCharIndex = prevRange.start;
                            startCursor = prevRange.end;
                        } else if (prevRange == null && nextRange != null) {
                            endCharIndex = nextRange.start;
                            endCursor = nextRange.end;
                        } else if (prevRange != null && nextRange != null) {
                            startCharIndex = prevRange.start;
                            startCursor = prevRange.end;
                            endCharIndex = nextRange.start;
                            endCursor = nextRange.end;
                        }
                    }
                    // 匹配成功并对index赋值
                    activeSelection = new Annotation2();
                    // chapterId and sectionId both take the chapter title, and startPage/endPage
                    // hold the chapter index.
                    activeSelection.chapterId = line.chapter.getTitle();
                    activeSelection.startPage = line.chapter.getIndex();
                    activeSelection.sectionId = activeSelection.chapterId;
                    activeSelection.endPage = activeSelection.startPage;
                    activeSelection.startLine = line.pageIndex;
                    activeSelection.startOffset = startCharIndex;
                    activeSelection.endLine = line.pageIndex;
                    activeSelection.endOffset = endCharIndex;
                    activeSelection.startIndex = startCursor;
                    activeSelection.endIndex = endCursor;
                    activeSelection.startParagraphId = line.chapter.getPageId(activeSelection.startLine);
                    activeSelection.endParagraphId = activeSelection.startParagraphId;
                    // 匹配成功并对游标坐标赋值
                    cursorPosition = new PagePosition();
                    cursorPosition.chapterIndex = activeSelection.startPage;
                    cursorPosition.pageIndex = line.pageIndex;
                    cursorPosition.charIndex = elem.charIndex;
                    clampScrollOffset(line.marginTop + line.marginBottom - 1 - startHandle.getIntrinsicHeight(),
                            line.marginTop + endHandle.getIntrinsicHeight() + 1);
                    //  判断该区域是否已经划线， 只划线， 不显示操作框
                    Annotation2 existingAnnotation = info.findPositionContaining(activeSelection);
                    // An existing annotation other than bookModel replaces the new one, and
                    // selectionMode 1 then makes handleDrag return at once.
                    if (existingAnnotation != null && existingAnnotation != bookModel) {
                        selectionMode = 2;
                        activeSelection = existingAnnotation;
                        this.selectionMode = 1;
                    } else {
                        selectionMode = 1;
                        this.selectionMode = 0;
                        // Both flags set means the first drag decides which end moves.
                        checkPrevious = true;
                        checkNext = true;
                    }

                    break;
                }
            }
        }
        return selectionMode;
    }
    @Override
    public void setScrollOffset(float offsetX, float offsetY, LayoutConfig layoutConfig) {
        lastX = offsetX;
        lastY = offsetY;
        handleDrag(offsetX, offsetY, layoutConfig);
    }
    public void handleDrag(float x, float y, LayoutConfig param) {
        // Nothing is dragged once an existing annotation is picked or the current page has no
        // content.
        if (selectionMode == 1 || !currentHolder.left.hasContent())
            return;
        if (checkPrevious || checkNext) {
            // 按把柄高度修正触点
            if (checkPrevious) y += startHandle.getIntrinsicHeight() / 4;
            if (checkNext) y -= endHandle.getIntrinsicHeight() / 4;
            float contentStartPos = horizontalMarginStart;
            PageInfo info = null;
            int where = 0;
            if (columnIndex == 0) {
                info = currentHolder.left;
            } else {
                where = locateRegion(x, y, scrollOffset);
                switch (where) {
                    case -1:
                        info = currentPage.left;
                        break;
                    case 0:
                        info = currentHolder.left;
                        break;
                    case 1:
                        info = nextPage.left;
                        break;
                    // Any region other than -1, 0 or 1 aborts the drag.
                    default:
                        return;
                }
            }
            List<TextLine> pageLines = info.getSegmentList();
            int prevLineIndex;
            int lineIndex = 0; // 未匹配到时取第一行
            final int N = pageLines.size();
            // 进行匹配
            for (prevLineIndex = 0; prevLineIndex < N; prevLineIndex++) {
                // 当前点下一行
                TextLine line = pageLines.get(prevLineIndex);
                byte type = line.chapter.getPage(line.pageIndex).getType();
                if (type == 10 || type == 39
                        || type == 41 || type == 42)
                    continue;

                // This runs on the first text line only, since one flag is cleared afterwards. x1
                // is the left edge of the start element and x2 the right edge of the end element.
                // Touches above the first line or left of x1 on it drag the start, touches below
                // the last line or right of x2 on it drag the end, and touches in between return
                // with both flags kept.
                if (checkPrevious && checkNext) {    //  正常, 双把柄
                    List<TextLine> selectionLines = info.getSegmentsBetween(activeSelection);
                    if (selectionLines != null && selectionLines.size() > 0) {
                        TextLine first = selectionLines.get(0);
                        TextPage firstPage = first.chapter.getPage(first.pageIndex);
                        TextElement startElem = firstPage.getElement(activeSelection.startOffset);
                        TextLine last = selectionLines.get(selectionLines.size() - 1);
                        TextPage lastPage = last.chapter.getPage(last.pageIndex);
                        TextElement endElem = lastPage.getElement(activeSelection.endOffset);
                        float x1 = contentStartPos + first.marginLeft;
                        for (int j = 0; j < first.endIndex - first.startIndex + 1; j++) {
                            TextElement elem = firstPage.getElement(first.startIndex + j);
                            if (elem == startElem) break;
                            x1 = x1 + elem.width + elem.baseline;
                        }
                        float x2 = contentStartPos + last.marginLeft;
                        for (int j = 0; j < last.endIndex - last.startIndex + 1; j++) {
                            TextElement elem = lastPage.getElement(last.startIndex + j);
                            x2 = x2 + elem.width + elem.baseline;
                            if (elem == endElem) break;
                        }
                        if (y < first.marginTop || (y < first.marginTop + first.marginBottom && x <= x1)) {
                            checkNext = false;
                        } else if (y > last.marginTop + last.marginBottom || (y > last.marginTop && x >= x2)) {
                            checkPrevious = false;
                        } else {
                            return;
                        }
                    } else {
                        // With no selection lines on this page the end handle is dragged.
                        checkPrevious = false;
                    }
                }
                if (checkNext) {
                    boolean onLeftColumn = (columnIndex == 0) ? true : line.marginTop + line.marginBottom < contentHeight + indentWidth;
                    // Dragging the end takes the last text line above the first line that starts
                    // at or below y. When there is none at the top of the page,
                    // computeScrollTarget handles the move.
                    if (!(y > line.marginTop) || !onLeftColumn) {
                        lineIndex = findLastTextIndex(pageLines, prevLineIndex - 1); // 取上一条有效行
                        if (lineIndex == -1 && prevLineIndex == 0)
                            computeScrollTarget(x, y, param, info, where);
                        break;
                    }
                    if (prevLineIndex == N - 1) {    // 拖至最后一行, 则锁定
                        lineIndex = prevLineIndex;
                        break;
                    }
                } else if (checkPrevious) {
                    boolean onRightColumn = (columnIndex == 0) ? true : line.marginTop > indentWidth;
                    if (y < line.marginTop + line.marginBottom && onRightColumn) {
                        lineIndex = prevLineIndex;
                        break;
                    }
                    if (prevLineIndex == N - 1) {    // 拖至最后一行, 则锁定
                        lineIndex = prevLineIndex;
                        break;
                    }
                }
            }
            // findLastTextIndex can give -1, and then the selection is left unchanged.
            if (lineIndex >= 0) {
                TextLine line = pageLines.get(lineIndex);
                TextPage page = line.chapter.getPage(line.pageIndex);
                TextElement elem = null;
                int j = 0;
                int chapterIndex = line.chapter.getIndex();  // 注意当前章
                int pageIndex = line.pageIndex;  // 正文位置
                int startIndex = line.startIndex;
                int cursor = line.startIndex; // 游标位置
                float x_from = contentStartPos + line.marginLeft;
                for (j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    elem = page.getElement(line.startIndex + j);
                    if (x < x_from + elem.width + elem.baseline) {
                        cursor = line.startIndex + j;
                        break;
                    }
                    x_from = x_from + elem.width + elem.baseline;
                }
                if (j == line.endIndex - line.startIndex + 1) {
                    cursor = line.endIndex;
                    elem = page.getElement(cursor);
                }
                if (elem.isTextType()) {
                    int charIndex = elem.charIndex;   //  当前鼠标点所指字的编号
                    // 重置区间. 操作把柄 checkPrevious 表示左侧, 可以将原估值小的一侧扩大; checkNext表示右侧, 可以将原估值大的一侧扩大
                    if (checkPrevious) {
                        // A new start is accepted only if it is not after the current end,
                        // comparing chapter, then line, then char. With the end at (2,5,30), a
                        // start at (2,5,31) is rejected.
                        if (chapterIndex < activeSelection.endPage ||
                                (chapterIndex == activeSelection.endPage && pageIndex < activeSelection.endLine) ||
                                (chapterIndex == activeSelection.endPage && pageIndex == activeSelection.endLine && charIndex <= activeSelection.endOffset)) {
                            activeSelection.chapterId = line.chapter.getTitle();
                            activeSelection.startPage = chapterIndex;
                            activeSelection.startLine = pageIndex;
                            activeSelection.startOffset = charIndex;
                            activeSelection.startIndex = cursor;
                        }
                    } else if (checkNext) {
                        // A new end is accepted only if it is not before the current start, by the
                        // same ordering.
                        if (chapterIndex > activeSelection.startPage ||
                                (chapterIndex == activeSelection.startPage && pageIndex > activeSelection.startLine)
                                || (chapterIndex == activeSelection.startPage && pageIndex == activeSelection.startLine && charIndex >= activeSelection.startOffset)) {
                            activeSelection.sectionId = line.chapter.getTitle();
                            activeSelection.endPage = chapterIndex;
                            activeSelection.endLine = pageIndex;
                            activeSelection.endOffset = charIndex;
                            activeSelection.endIndex = cursor;
                        }
                    }
                    activeSelection.startParagraphId = line.chapter.getPageId(activeSelection.startLine);
                    activeSelection.endParagraphId = line.chapter.getPageId(activeSelection.endLine);

                    boolean isHorizontal = (columnIndex == 0);
                    // With more than one column, computeScrollTarget takes over and the page-turn
                    // checks below are skipped.
                    if (!isHorizontal) {
                        computeScrollTarget(x, y, param, info, where);
                        return;
                    }

                    if (checkPrevious) {    //  向上
                        TextLine nearestLine = null;
                        // 寻找第一个不为空行
                        for (int i = 0; i < N; i++) {
                            TextLine tmpLine = pageLines.get(i);
                            TextPage tmpPage = tmpLine.chapter.getPage(tmpLine.pageIndex);
                            if (tmpPage.getElementCount() <= 0) continue;
                            nearestLine = tmpLine;
                            break;
                        }
                        if (nearestLine != null && !currentHolder.left.startsAtBegin()) {  // 只有页面不是章节首页时
                            if (y < (nearestLine.marginTop + nearestLine.marginBottom)  //  如果y过分往左上拉, 则跳到前一页进行阅读
                                    && x < (nearestLine.marginLeft + contentStartPos)) {
                                param.singleLine = true;
                                param.compact = false;
                            }
                        }
                    }
                    if (checkNext) {
                        TextLine nearestLine = null;
                        // 寻找最后一个不为空行
                        for (int i = N - 1; i >= 0; i--) {
                            TextLine tmpLine = pageLines.get(i);
                            TextPage tmpPage = tmpLine.chapter.getPage(tmpLine.pageIndex);
                            if (tmpPage.getElementCount() <= 0) continue;
                            nearestLine = tmpLine;
                            break;
                        }
                        if (nearestLine != null && !currentHolder.left.endsAtEnd()) {  // 只有页面不是章节最后一页时
                            if (y > nearestLine.marginTop) {
                                if (x > (nearestLine.marginLeft + contentStartPos + nearestLine.marginRight)) {
                                    param.singleLine = true;
                                    param.compact = true;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 未拖动把柄时, 重新做命中检测
            int x_alpha = (int) x;
            // Without a grabbed handle the touch is hit-tested again only to set the handle flags;
            // the result is ignored.
            int y_alpha = (int) y;
            isHit(x_alpha, y_alpha);
        }
    }
    /**
     * Returns the index of the last segment at or before {@code start} whose type is not 10, 39, 41 or 42,
     * or -1 if there is none.
     */
    private int findLastTextIndex(List<TextLine> segmentList, int start) {
        for (; start >= 0; start--) {
            byte type = segmentList.get(start).type;
            if (type != 10 && type != 39 && type != 41 && type != 42) {
                return start;
            }
        }
        start = -1;
        return start;
    }
    /**
     * dx and dy are ignored. Only the text of a selection in mode 0 or 2 is refreshed.
     */
    @Override
    public void scrollBy(float dx, float dy) {
        if ((this.selectionMode == 0 || this.selectionMode == 2) && this.activeSelection != null) {
            this.activeSelection.text = this.getSelectedText(this.activeSelection);
        }
    }
    public String getSelectedText(Annotation2 model) {
        String selectionText = "";

        try {
            StringBuffer buffer = new StringBuffer();
            Chapter chapter = this.currentPage.left.segments.getFirst().chapter;
            TextPage page;
            // Single page: elements startIndex to endIndex. Across pages: the first page from
            // startIndex to its last element, middle pages whole, and the last page from 0 to
            // endIndex.
            if (this.activeSelection.startLine == this.activeSelection.endLine) {
                page = chapter.getPage(this.activeSelection.startLine);
                buffer.append(page.getTextRange(this.activeSelection.startIndex, this.activeSelection.endIndex));
            } else {
                for (int i = this.activeSelection.startLine; i <= this.activeSelection.endLine; ++i) {
                    page = chapter.getPage(i);
                    if (i == this.activeSelection.startLine) {
                        buffer.append(page.getTextRange(this.activeSelection.startIndex, page.getElementCount() - 1));
                    } else if (i == this.activeSelection.endLine) {
                        buffer.append(page.getTextRange(0, this.activeSelection.endIndex));
                    } else {
                        buffer.append(page.getPlainText());
                    }
                }
            }

            selectionText = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectionText;
    }
    @Override
    public void resetSelection() {
        this.activeSelection = null;
        this.selectionMode = -1;
        this.chapterLoadTask = null;
        this.dragState = 0;
        this.highlightRects.clear();
        this.startHandle.setBounds(0, 0, 0, 0);
        this.endHandle.setBounds(0, 0, 0, 0);
        this.autoIndent = true;
        this.canGoNext = true;
    }
    @Override
    public Annotation2 getCurrentMark() {
        return this.activeSelection;
    }
    @Override
    public Annotation2 getSelectedMark() {
        // A selection is created only when none is active. A mark that findMark matches is reused
        // in mode 1; otherwise the new one is used in mode 0. Later calls return the same object
        // until resetSelection.
        Annotation2 selection = this.createSelection();
        if (this.activeSelection == null) {
            Annotation2 existingMark = this.currentPage.left.findPositionContaining(selection);
            if (existingMark == null) {
                this.activeSelection = selection;
                this.selectionMode = 0;
            } else {
                this.activeSelection = existingMark;
                this.selectionMode = 1;
            }
        }

        return this.activeSelection;
    }
    @Override
    public ReadProgress getPageMetrics() {
        return new ReadProgress(this.createSelection());
    }
    /**
     * A zero-length annotation at the first segment of the left page: start and end fields are
     * equal, and chapterId doubles as sectionId.
     */
    private Annotation2 createSelection() {
        Annotation2 selection = new Annotation2();
        selection.type = 1;
        selection.chapterId = this.currentPage.getLeftText();
        selection.startPage = this.currentPage.left.getFirstParagraph().getIndex();
        selection.startLine = this.currentPage.left.getFirstSegment().pageIndex;
        selection.startOffset = this.currentPage.left.getFirstSegment().startIndex;
        selection.sectionId = selection.chapterId;
        selection.endPage = selection.startPage;
        selection.endLine = selection.startLine;
        selection.endOffset = selection.startOffset;
        selection.startParagraphId = this.currentPage.left.getFirstParagraph().getPageId(selection.startLine);
        selection.endParagraphId = selection.startParagraphId;
        return selection;
    }
    @Override
    public void saveMark(String note) {
        try {
            if (this.activeSelection != null) {
                // An empty note keeps whatever note the selection already had.
                if (!TextUtils.isEmpty(note)) {
                    this.activeSelection.note = note;
                }

                // Mode 2 merges every overlapping annotation except the selection itself. Mode 0
                // skips bookModel instead, and is the only mode that adds the selection to the
                // page. Merged annotations leave the chapter and go to deleteMarks before the
                // update or add is reported.
                if (this.selectionMode == 2) {
                    List<Annotation2> markList1 = new ArrayList<>();
                    Chapter chapterModel = this.currentPage.left.segments.getFirst().chapter;
                    List<Annotation2> bookList = chapterModel.findOverlapping(this.activeSelection);
                    if (bookList != null) {
                        for (Annotation2 tempModel : bookList) {
                            if (tempModel != this.activeSelection) {
                                Annotation2.merge(this.activeSelection, tempModel);
                                // Text is re-read from the page after each merge so it follows the
                                // merged range.
                                this.activeSelection.text = this.getSelectedText(this.activeSelection);
                                chapterModel.removeAnnotation(tempModel);
                                markList1.add(tempModel);
                            }
                        }
                    }

                    this.activeSelection.percent = this.currentPage.left.getOffsetYAt(this.activeSelection) / this.chapterNavigator.getChapterCount();
                    if (this.annotations != null) {
                        this.annotations.deleteMarks(markList1);
                        this.annotations.updateMark(this.activeSelection);
                    }
                } else if (this.selectionMode == 1) {
                    if (this.annotations != null) {
                        this.annotations.updateMark(this.activeSelection);
                    }
                } else if (this.selectionMode == 0) {
                    List<Annotation2> markList2 = new ArrayList<>();
                    Chapter chapter = this.currentPage.left.segments.getFirst().chapter;
                    List<Annotation2> overlappingMarks = chapter.findOverlapping(this.activeSelection);
                    if (overlappingMarks != null) {
                        for (Annotation2 model : overlappingMarks) {
                            if (model != this.bookModel) {
                                Annotation2.merge(this.activeSelection, model);
                                this.activeSelection.text = this.getSelectedText(this.activeSelection);
                                chapter.removeAnnotation(model);
                                markList2.add(model);
                            }
                        }
                    }

                    this.activeSelection.percent = this.currentPage.left.getOffsetYAt(this.activeSelection) / this.chapterNavigator.getChapterCount();
                    this.currentPage.left.applyColorStyle(this.activeSelection);
                    if (this.annotations != null) {
                        this.annotations.deleteMarks(markList2);
                        this.annotations.addMark(this.activeSelection);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    @Override
    public void deleteSelection() {
        if (this.activeSelection != null) {
            this.currentPage.left.applyBoldStyle(this.activeSelection);
            if (this.annotations != null) {
                this.annotations.deleteMark(this.activeSelection);
            }
        }
    }
    /**
     * Copies into page the first page whose segments contain charIdx on page segmentIdx. Both
     * bounds are inclusive. If nothing matches, page is left unchanged.
     */
    private void locatePage(Chapter chapter, PageInfo page, int segmentIdx, int charIdx, float totalCharsInBook) {
        List<PageInfo> pageInfoList = chapter.getMarks();
        boolean candidatePage = false;

        for (int i = 0; i < pageInfoList.size(); ++i) {
            PageInfo pageInfo = pageInfoList.get(i);
            List<TextLine> list = pageInfo.getSegmentList();

            for (int j = 0; j < list.size(); ++j) {
                TextLine segment = list.get(j);
                if (segment.pageIndex == segmentIdx && charIdx >= segment.startIndex && charIdx <= segment.endIndex) {
                    page.copyFrom(pageInfo);
                    candidatePage = true;
                    break;
                }
            }

            if (candidatePage) {
                return;
            }
        }
    }
    @Override
    public void setTextAlign(int value) {
        this.textAlign = value;
    }
    @Override
    public void setNightMode(boolean value) {
        this.nightMode = value;
    }
    @Override
    public void setVerticalMode(boolean value) {
        this.verticalMode = value;
    }
    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
    @Override
    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }
    @Override
    public void setBoldColor(int boldColor) {
        this.boldColor = boldColor;
        this.headingColor = boldColor;
        // Paints take the new colour at once. The other setters only store values.
        this.boldPaint.setColor(this.boldColor);
    }
    @Override
    public void setPadding(float left, float top, float right, float bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.horizontalMarginStart = left;
        this.horizontalMarginEnd = right;
        this.contentTop = top;
    }
    @Override
    public void setScrollSpeed(float heightFactor) {
        this.heightFactor = heightFactor;
    }
    @Override
    public void setZoom(float zoom) {
    }
    /**
     * Walks backwards from charIdx - 1 while elements are ENGLISH. It crosses into earlier
     * segments only while they belong to page rangeSegIdx. charIdx and j are offsets from the
     * segment's startIndex. Returns null when the element just before is not English. Otherwise
     * the range describes the farthest English element reached.
     */
    private Range findPrevEnglish(List<TextLine> segmentList, int segmentIdx, int charIdx, int rangeSegIdx) {
        Range ret = null;
        for (int i = segmentIdx; i >= 0; i--) {
            TextLine range = segmentList.get(i);
            if (range.pageIndex == rangeSegIdx) {
                TextPage page = range.chapter.getPage(range.pageIndex);
                int start = i == segmentIdx ? charIdx - 1 : range.endIndex - range.startIndex;

                for (int j = start; j >= 0; j--) {
                    TextElement textElement = page.getElement(range.startIndex + j);
                    if (textElement.type != TextElement.ElementType.ENGLISH) {
                        return ret;
                    }

                    if (ret == null) {
                        ret = new Range();
                    }

                    ret.start = textElement.charIndex;
                    ret.end = range.startIndex + j;
                }
            } else {
                break;
            }
        }
        return ret;
    }
    /**
     * Forward twin of findPrevEnglish, starting at charIdx + 1. end is exclusive, so every element
     * from startIndex to endIndex is visited. The result describes the last consecutive English
     * element on page rangeSegIdx.
     */
    private Range findNextEnglish(List<TextLine> segmentList, int segmentIdx, int charIdx, int rangeSegIdx) {
        Range ret = null;
        int size = segmentList.size();

        for (int i = segmentIdx; i < size; i++) {
            TextLine range = segmentList.get(i);
            if (range.pageIndex == rangeSegIdx) {
                TextPage page = range.chapter.getPage(range.pageIndex);
                int end = range.endIndex - range.startIndex + 1;
                int start = i == segmentIdx ? charIdx + 1 : 0;

                for (int j = start; j < end; j++) {
                    TextElement textElement = page.getElement(range.startIndex + j);
                    if (textElement.type != TextElement.ElementType.ENGLISH) {
                        return ret;
                    }

                    if (ret == null) {
                        ret = new Range();
                    }

                    ret.start = textElement.charIndex;
                    ret.end = range.startIndex + j;
                }
            } else {
                break;
            }
        }

        return ret;
    }
    @Override
    public void setDragState(int dragState) {
        this.dragState = dragState;
    }
    @Override
    public int getDragState() {
        return dragState;
    }
    @Override
    public int getSelectionMode() {
        return this.selectionMode;
    }
    private void drawSpecialPage(Canvas canvas, PageInfo page, int position, boolean skipText, int saveCount) {
        try {
            Chapter chapter = page.getSegmentList().get(0).chapter;
            String text = chapter.getPage(0).getPlainText();
            switch (chapter.getCode()) {
                // -1003 is the type createLoadingChapter sets. That page gets only the loading
                // text, never page content.
                case -1003:
                    drawLoadingPage(context, canvas, viewWidth, viewHeight);
                    break;
                case -1001:
                    drawLoadFailedPage(context, canvas, viewWidth, viewHeight);
                    // The canvas is restored to saveCount before the text is drawn, so transforms
                    // saved after that count do not apply to it. Background drawing is turned off
                    // for this call and then put back, so the special page stays visible under the
                    // text.
                    if (!skipText) {
                        if (saveCount > 0) {
                            canvas.restoreToCount(saveCount);
                        }
                        boolean drawBackground = this.drawBackground;
                        setDrawBackground(false);
                        drawFooter(canvas, text, page, chapter.getCode(), null);
                        setDrawBackground(drawBackground);
                    }
                    break;
                default:
                    textRenderer.drawText(canvas, viewWidth, viewHeight, chapter.getTitle(), chapter.getCode());
                    if (!skipText) {
                        if (saveCount > 0) {
                            canvas.restoreToCount(saveCount);
                        }
                        boolean drawBackground = this.drawBackground;
                        setDrawBackground(false);
                        drawFooter(canvas, text, page, chapter.getCode(), null);
                        setDrawBackground(drawBackground);
                    }
                    break;
            }
        } catch (Exception e) {
            // Errors are only logged, so a page can be left partly drawn.
            ReaderLog.error("NEBookPageFactory", "drawSpecialPage err = " + e.getMessage());
        }
    }
    private void drawLoadFailedPage(Context context, Canvas canvas, int width, int height) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.reader_sdk_load_failed_retry, null);
        layout.setBackgroundColor(context.getResources().getColor(R.color.reader_sdk_translucent));
        // measure(0, 0) passes UNSPECIFIED specs, so the layout takes its natural size. It is
        // centred horizontally and placed 164dp from the top. The height argument is not used.
        layout.measure(0, 0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        int top = DensityUtil.dp2px(context, 164.0F);
        int left = (width - layout.getMeasuredWidth()) / 2;
        // save and restore keep the translation from affecting later drawing.
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
    private void drawLoadingPage(Context context, Canvas canvas, int width, int height) {
        Resources resources = context.getResources();
        String loadingText = resources.getString(R.string.reader_sdk_book_loading);
        float textSize = resources.getDimension(R.dimen.reader_sdk_book_special_page_blank_tip_word_size);
        int color = context.getResources().getColor(R.color.reader_sdk_book_special_page_blank_tip_word_color);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(color);
        // height / 2 is integer division. The value is the text baseline, so the text sits just
        // above the vertical centre.
        float y = height / 2;
        canvas.drawText(loadingText, width / 2, y, paint);
    }
    /**
     * One page of type 31 holding the title, or the fallback text when the title is empty. Type
     * -1003 makes drawSpecialPage show the loading page and lets refreshIfLoading pick it up.
     */
    private Chapter createLoadingChapter(ChapterEntry index) {
        String title;
        if (textRenderer.isInitialized()) {
            title = textRenderer.format(index.title, new Object[0]);
        } else {
            title = index.title;
        }
        String text = TextUtils.isEmpty(title) ? "\u6b63\u5728\u52a0\u8f7d..." : title;
        Chapter chapter = new Chapter();
        TextPage page = new TextPage(text);
        page.setType((byte) 31);
        chapter.addPage(page);
        chapter.setCode(-1003);
        return chapter;
    }
    @Override
    public void refreshIfLoading(boolean notifyRefresh) {
        if (currentPage.left.getFirstParagraph().getCode() == -1003) {
            reopenCurrentChapter(notifyRefresh);
        }
    }
    @Override
    public void updateChapterType(String chapterId, int type) {
        Chapter chapter = currentPage.left.segments.get(0).chapter;
        // Only a chapter that is not loaded yet and has this id changes type.
        if (!chapter.isInvalid() && chapter.getTitle().equals(chapterId)) {
            chapter.setCode(type);
        }
    }
    public void updateChapterType(String chapterId, int type, int direction) {
        PageInfo page = null;
        // -1 targets the previous page and 1 the next. Any other direction changes nothing.
        if (direction == -1) {
            page = currentPage.left;
        } else if (direction == 1) {
            page = nextPage.left;
        }
        if (page != null) {
            Chapter chapter = page.segments.get(0).chapter;
            if (!chapter.isInvalid() && chapter.getTitle().equals(chapterId)) {
                chapter.setCode(type);
            }
        }
    }
    @Override
    public boolean isLoadFailedPage(float x, float y) {
        // The tap coordinates are ignored. Any tap counts while the left page is of type -1001.
        return currentPage.hasLeftPage() && currentPage.left.getFirstParagraphIndex() == -1001;
    }
    @Override
    public Bitmap getPageBitmap() {
        // Created lazily and reused, and recreated only after it has been recycled. RGB_565 has no
        // alpha and takes 2 bytes per pixel, so 1080x1920 is about 4 MB.
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        }
        return pageBitmap;
    }
    @Override
    public boolean extendSelection(boolean forward) {
        boolean found = false;
        if (forward) {
            // Forward looks at the next page of the chapter and moves the end to its first
            // selectable element. Backward looks at the previous page and moves the start to its
            // last selectable element. Pages without elements are skipped. Needs an active
            // selection and an existing neighbour page, or get throws.
            for (TextLine line : currentPage.left.getFirstParagraph().getMarks().get(currentPage.left.offset + 1).segments) {
                TextPage page = line.chapter.getPage(line.pageIndex);
                if (page.getElementCount() != 0) {
                    int index = line.startIndex;
                    while (index <= line.endIndex) {
                        TextElement element = page.getElement(index);
                        if (!element.isPrintable()) {
                            index++;
                            continue;
                        }
                        activeSelection.endLine = line.pageIndex;
                        activeSelection.endOffset = element.charIndex;
                        activeSelection.endIndex = index;
                        activeSelection.endParagraphId = line.chapter.getPageId(activeSelection.endLine);
                        found = true;
                        break;
                    }
                    if (found) {
                        return found;
                    }
                }
            }
            return found;
        }
        List<TextLine> segments = currentPage.left.getFirstParagraph().getMarks().get(currentPage.left.offset - 1).segments;
        int i = segments.size() - 1;
        found = false;
        for (; i >= 0; i--) {
            TextLine line = segments.get(i);
            TextPage page = line.chapter.getPage(line.pageIndex);
            if (page.getElementCount() != 0) {
                int index = line.endIndex;
                while (index >= line.startIndex) {
                    TextElement element = page.getElement(index);
                    if (!element.isPrintable()) {
                        index--;
                        continue;
                    }
                    activeSelection.startLine = line.pageIndex;
                    activeSelection.startOffset = element.charIndex;
                    activeSelection.startIndex = index;
                    activeSelection.startParagraphId = line.chapter.getPageId(activeSelection.startLine);
                    found = true;
                    break;
                }
                if (found) {
                    break;
                }
            }
        }
        return found;
    }
    @Override
    public void setAutoIndent(boolean autoIndent) {
        this.autoIndent = autoIndent;
    }
    @Override
    public void setCanGoNext(boolean canGoNext) {
        this.canGoNext = canGoNext;
    }
    @Override
    public int getTotalChars() {
        return this.currentPage.left.getTotalChars();
    }
    @Override
    public int getPageType() {
        // Without a current left page this reports -1003, the same type a loading chapter has.
        return this.currentPage != null && this.currentPage.hasLeftPage() ? this.currentPage.left.getFirstParagraphIndex() : -1003;
    }
    @Override
    public float getProgress() {
        return this.currentPage != null && this.currentPage.left != null ? this.calcProgress(this.currentPage.left) : 0.0F;
    }
    /**
     * Fraction of the chapter before the first segment of the page, from 0 to 1. Returns 0 for a
     * null page or one without segments.
     */
    private float calcProgress(PageInfo model) {
        float progress = 0.0F;
        if (model != null) {
            List<TextLine> valuesList = model.getSegmentList();
            if (valuesList != null && valuesList.size() != 0) {
                TextLine line = valuesList.get(0);
                int lines = line.pageIndex;
                int i = 0;
                int j = 0;
                Chapter chapter = line.chapter;

                int charCount;
                for (charCount = 0; charCount < lines; ++charCount) {
                    TextPage page = chapter.getPage(charCount);
                    if (page.getCharCount() == 0) {
                        ++i;
                        ++j;
                    } else {
                        i += page.getCharCount();
                        j += page.getCharCount();
                    }
                }

                charCount = i + line.startIndex;

                for (int k = lines; k < chapter.getPageCount(); ++k) {
                    TextPage page = chapter.getPage(k);
                    if (page.getCharCount() == 0) {
                        ++j;
                    } else {
                        j += page.getCharCount();
                    }
                }

                if (j > 0) {
                    // The +1 counts the first visible character as read. Empty pages count as one
                    // character in both sums. With pages of 10, 0 and 20 characters and the first
                    // segment on page 2 at startIndex 4: charCount is 10+1+4 = 15, j is 31, and
                    // progress is 16/31, about 0.52.
                    progress = (float) (charCount + 1) / j;
                }
            }
        }

        return progress;
    }
    @Override
    public ChapterEntry getChapterForPos(float progress) {
        // Progress 1.0 would index one past the end and is clamped to the last chapter. With 20
        // chapters, 0.5 gives 10 and 1.0 gives 19.
        int result = (int) (this.chapterNavigator.getChapterCount() * progress);
        if (result == this.chapterNavigator.getChapterCount()) {
            --result;
        }

        return this.chapterNavigator.getChapterAt(result);
    }
    @Override
    public void setUnderline(boolean value) {
        this.underline = value;
        this.fontCache.setUnderline(value);
    }
    @Override
    public int indexOfPage(boolean toEnd) {
        if (this.currentPage != null && this.currentPage.hasLeftPage()) {
            // toEnd measures up to the last segment's endIndex, otherwise up to the first
            // segment's startIndex. Returns -1 when there is no left page.
            return toEnd ? this.offsetBeforeLine(this.currentPage.left.getLastSegment().pageIndex, this.currentPage.left.getLastSegment().endIndex) : this.offsetBeforeLine(this.currentPage.left.getFirstSegment().pageIndex, this.currentPage.left.getFirstSegment().startIndex);
        } else {
            return -1;
        }
    }
    /**
     * Characters of all pages before lineIndex, plus charIndex. Empty pages add nothing here,
     * unlike calcProgress and seekToOffset. With pages of 10, 0 and 20 characters, (2, 4) gives
     * 14. A lineIndex past the last page gives the whole chapter's count.
     */
    private int offsetBeforeLine(int lineIndex, int charIndex) {
        int count = 0;
        Chapter chapter = this.getOrLoadChapter(this.chapterNavigator.getChapterAt(this.currentPage.getLeftIndex()), false);
        int pageCount = chapter.getPageCount();

        for (int i = 0; i < pageCount; ++i) {
            TextPage page = chapter.getPage(i);
            if (i == lineIndex) {
                count += charIndex;
                break;
            }

            count += page.getCharCount();
        }

        return count;
    }
    /**
     * Same sum as offsetBeforeLine divided by the chapter total. With pages of 10 and 20
     * characters, (1, 5) gives 15/30 = 0.5.
     */
    private float ratioOfLine(int lineIndex, int charIndex) {
        int chapterChars = 0;
        Chapter chapter = this.getOrLoadChapter(this.chapterNavigator.getChapterAt(this.currentPage.getLeftIndex()), false);
        int pageCount = chapter.getPageCount();
        int totalChars = 0;

        TextPage page;
        for (int i = 0; i < pageCount; ++i) {
            page = chapter.getPage(i);
            if (i == lineIndex) {
                chapterChars += charIndex;
            } else if (i < lineIndex) {
                chapterChars += page.getCharCount();
            }

            totalChars += page.getCharCount();
        }

        return chapterChars * 1.0F / totalChars;
    }
    @Override
    public void setTextRenderer(TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
        // The title and extra paints must exist before a renderer is set.
        Typeface typeface = this.typefaceProvider.getDefaultTypeface();
        this.titlePaint.setTypeface(typeface);
        this.extraPaint.setTypeface(typeface);
    }
    @Override
    public void setAnnotations(BookAnnotations annotations) {
        this.annotations = annotations;
    }
    @Override
    public void setTypefaceProvider(TypefaceProvider typefaceProvider) {
        this.typefaceProvider = typefaceProvider;
    }
    @Override
    public void setParagraphSource(ParagraphSource source) {
        this.textLoader = source;
    }
    public void setRefreshListener(PageRefreshListener listener) {
        this.loadListener = listener;
    }
    /**
     * Finds the page holding the given character offset of the chapter and stores it in
     * {@link #targetPageIndex} and {@link #targetOffset}; empty pages count as one character.
     */
    private boolean seekToOffset(Chapter chapter, int offset) {
        int pageCount = chapter.getPageCount();
        int index = 0;

        for (int consumed = 0; index < pageCount; ++index) {
            int charCount = chapter.getPage(index).getCharCount();
            if (charCount == 0) {
                charCount = 1;
            }

            // Offset sits exactly at the end of this page. The target moves to the start of the
            // next page instead, because an empty page counts as 1 and the loop below stops on the
            // first following page. With pages of 5, 0 and 3 characters (counted 5, 1, 3), offset
            // 5 gives page 1 with offset 0, and offset 7 gives page 2 with offset 1. An offset at
            // the very end of the last page returns false.
            if (consumed + charCount == offset) {
                charCount = 0;

                // charCount is reset to 0 so this runs at least once. Every page yields at least
                // 1, so it stops on the first page after index, or runs off the end and leaves
                // charCount at 0.
                while (charCount == 0 && ++index < pageCount) {
                    charCount = chapter.getPage(index).getCharCount();
                    if (charCount == 0) {
                        charCount = 1;
                    }
                }

                if (charCount > 0) {
                    this.targetPageIndex = index;
                    this.targetOffset = 0;
                    return true;
                }

                return false;
            }

            if (consumed + charCount > offset) {
                this.targetPageIndex = index;
                this.targetOffset = offset - consumed;
                return true;
            }

            consumed += charCount;
        }

        return false;
    }
    public static Bitmap cropToRatio(Bitmap bitmap, int xunits, int yunits, boolean recycleOriginal) {
        Bitmap copy = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int dx = 0;
            int dy = 0;
            // xunits and yunits must both be nonzero or the integer division throws. The
            // taller-than-ratio case trims top and bottom equally. Example: 100x300 at 1:2 gives a
            // target height of 200 and dy = 50.
            if (height > width * yunits / xunits) {
                //以宽度为基准截取
                dy = (height - (width * yunits / xunits)) / 2;
                height = width * yunits / xunits;
            } else {
                //以高度为基准截取
                dx = (width - (height * xunits / yunits)) / 2;
                // In this case the sides are trimmed equally. Example: 400x100 at 2:1 gives a
                // width of 200 and dx = 100.
                width = height * xunits / yunits;
            }
            try {
                copy = Bitmap.createBitmap(bitmap, dx, dy, width, height, null, false);
            } catch (Exception e) {
                ReaderLog.debug("ImageUtil", "cropImageWithOrginalRatio err");
            } finally {
                // Bitmap.createBitmap can return the source itself, so the original is recycled
                // only when it differs from the result. If the copy failed, copy is null and the
                // original is still recycled when asked.
                if (recycleOriginal && bitmap != null && !bitmap.equals(copy) && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return copy;
    }
    public static Bitmap scaleAndCrop(Bitmap origin, int finalWidth, int finalHeight) {
        Bitmap result = null;
        if (origin == null) {
            result = null;
        } else {
            float scale = 0f;
            Matrix matrix = new Matrix();
            if (finalWidth > 0 && finalHeight > 0) {
                // The smaller of the two ratios is used so that the cut region fills both target
                // sides. Example: 1000x600 into 200x200 gives scale = min(5, 3) = 3, a 600x600
                // cut, and a 200x200 result.
                scale = 1.0f * origin.getWidth() / finalWidth;
                float heightScale = 1.0f * origin.getHeight() / finalHeight;
                if (scale > heightScale) {
                    scale = heightScale;
                }
            } else if (finalWidth > 0 && finalWidth != origin.getWidth()) {
                //宽度缩放
                scale = 1.0f * origin.getWidth() / finalWidth;
            } else if (finalHeight > 0 && finalHeight != origin.getHeight()) {
                //高度缩放
                scale = 1.0f * origin.getHeight() / finalHeight;
            } else {
                //不需要缩放，就直接返回原图
                return origin;
            }
            //根据比例重新计算截图的宽和高
            int sx = (int) (finalWidth * scale);
            int sy = (int) (finalHeight * scale);

            //宽度超出原图范围，纠正
            if (sx <= 0 || sx > origin.getWidth()) {
                sx = origin.getWidth();
            }
            //高度超出原图范围，纠正
            if (sy <= 0 || sy > origin.getHeight()) {
                sy = origin.getHeight();
            }
            //截图时采用缩放，sx和sy是原始图片上的位置和大小
            matrix.setScale(1.0f / scale, 1.0f / scale);

            int dx = (origin.getWidth() - sx) >> 1;
            // The vertical cut is centred on the upper third, not the middle, and clamped at the
            // top. In the example above, 600/3 - 300 = -100, so it becomes 0.
            int dy = (origin.getHeight() / 3 - sy / 2);
            if (dy < 0) {
                dy = 0;
            }
            try {
                result = Bitmap.createBitmap(origin, dx, dy, sx, sy, matrix, true);
            } catch (OutOfMemoryError ignored) {
                ignored.printStackTrace();
                if (result != null) result.recycle();
                result = null;
                System.gc();
            }
        }

        return result;
    }
    @Override
    public int[] getCharOffsets(String uri, float progress, Chapter chapterModel) {
        if (chapterModel == null) return null;
        int count = 0;//总的字数
        for (int j = 0; j < chapterModel.getPageCount(); j++) {
            TextPage textPage = chapterModel.getPage(j);
            // A page with no characters still counts as one, so every page owns at least one
            // position in the fraction.
            if (textPage.getCharCount() == 0) {
                count += 1;
            } else {
                count += textPage.getCharCount();//把每页的字数加总
            }
        }
        // The fraction is rounded, then shifted to a zero-based index unless it is already 0.
        // Example: 200 characters at progress = 0.5 gives 100, then 99.
        int charOffset = (int) (count * progress + 0.5f);
        if (charOffset > 0) {
            charOffset -= 1;
        }
        boolean result = seekToOffset(chapterModel, charOffset);
        // Returns null when seekSegment reports failure. Otherwise returns targetPageIndex and
        // targetOffset.
        return result ? new int[]{this.targetPageIndex, this.targetOffset} : null;
    }
    @Override
    public void loadChapter(String uri, ProgressListener listener) {
        ChapterEntry index = chapterNavigator.findChapterById(uri);
        if (index != null) {
            // With no textLoader the request is dropped and the listener is never called. Only an
            // unknown chapter id reports false.
            if (textLoader != null)
                textLoader.loadChapter(index.uri, new ChapterLoadListener(uri, listener));
        } else {
            if (listener != null)
                listener.onResult(uri, 0, false);
        }
    }
    @Override
    public void setSource(ChapterIndex source) {
        chapterNavigator.setSource(source);
    }
    @Override
    public void setDownloadTracker(DownloadTracker downloadTracker) {
        this.downloadTracker = downloadTracker;
    }
    @Override
    public List<ReadingState> getPageCounts() {
        return textLoader != null ? textLoader.getPageCounts(fontCache) : null;
    }
    @Override
    public void shiftLines(float offset, float x, float y) {
        if (getColumnIndex() == 0) {
            if (currentHolder.left.hasContent()) {
                List<TextLine> segmentList = currentHolder.left.getSegmentList();
                for (int i = 0; i < segmentList.size(); i++) {
                    TextLine textLine = segmentList.get(i);
                    if (textLine.pageIndex == chapterKey) {
                        textLine.marginLeft += offset;
                    }
                }
            }
        } else {
            shiftLinesHorizontally(offset, x, y);
        }
    }
    @Override
    public void setCurrentMark(Annotation2 annotation2) {
        this.bookModel = annotation2;
    }
    // Draws the current page together with the neighbouring page that is scrolled into view.
    private void drawScrollPages(Canvas canvas, PageInfo page, PagePair pair, boolean dayMode, boolean drawExtras) {
        float offset = this.scrollOffset;
        boolean scrolledUp = offset < 0.0F;
        startHandle.setBounds(0, 0, 0, 0);
        endHandle.setBounds(0, 0, 0, 0);
        if (scrolledUp) {
            float neighborGap = drawNeighbor(canvas, 0, horizontalMarginStart, contentWidth, dayMode, 0.0F);
            prevPageOffset = -offset - neighborGap;
            float drawnBottom = drawNodeWithOffset(canvas, page, 0, horizontalMarginStart, contentWidth, pair, dayMode, neighborGap, drawExtras) + (-offset - neighborGap);
            float pageBottom = page.endsAtEnd() ? contentHeight : drawnBottom;
            float remaining = contentHeight - pageBottom;
            if (remaining > 0.0F) {
                // A positive scrollOffset makes drawNeighbor pick nextPage, so the offset is set
                // to the unfilled height for this one call and restored right after. This fills
                // the space left below a short page with the following page.
                this.scrollOffset = remaining;
                drawNeighbor(canvas, 0, horizontalMarginStart, contentWidth, dayMode, 0.0F);
                this.scrollOffset = offset;
            }
        } else {
            float drawnHeight = drawNodeWithOffset(canvas, page, 0, horizontalMarginStart, contentWidth, pair, dayMode, 0.0F, drawExtras);
            float gap;
            if (!page.endsAtEnd() && !isSpecialPage(page)) {
                gap = contentHeight - offset - drawnHeight;
                if (gap < 0.0F) {
                    gap = 0.0F;
                }
            } else {
                gap = 0.0F;
            }
            // When scrollOffset is zero, a gap above zero still makes drawNeighbor choose nextPage
            // and push it down by that gap. A zero gap draws no neighbour.
            drawNeighbor(canvas, 0, horizontalMarginStart, contentWidth, dayMode, gap);
        }
    }
    @Override
    public void setPageTextColor(int index) {
        // Setting the same index again does nothing, so it never resets the scroll position. A
        // change clears scroll and history, and flips vertical layout only for index 1.
        if (columnIndex != index) {
            columnIndex = index;
            scrollOffset = 0;
            clearHistory();
            fontCache.setFlipVertical(index == 1);
            relayout();
        }
    }
    @Override
    public int getColumnIndex() {
        return columnIndex;
    }
    @Override
    public int getPageForOffset(float dy) {
        int result = 0;
        float halfHeight = this.contentHeight / 2.0F;
        float offset = this.scrollOffset;
        float targetOffset = this.scrollOffset + dy;
        if (dy > 0.0F) {
            if (this.isAtBookEnd()) {
                // Returns -2 or -1 when a drag starts from rest with a page available that way.
                // Otherwise the offset moves toward 0 and is clamped there.
                if (offset == 0.0F) {
                    result = -2;
                } else if (targetOffset > 0) {
                    this.scrollOffset = 0;
                } else {
                    this.scrollOffset = targetOffset;
                }
            } else if (targetOffset <= halfHeight) {
                this.scrollOffset += dy;
            } else {
                this.turnToNextPage();

                float lastOffset;
                lastOffset = this.offsetForPage(this.currentPage.left, this.lastOffset - dy, this.canDisplayPage(this.currentHolder.left));
                this.scrollOffset = lastOffset;
                result = 2;
                this.alignLinesToEdge(1);
                this.maxLineBottom = 0.0F;
            }
        } else if (dy < 0.0F) {
            if (this.isAtBookStart()) {
                if (offset == 0.0F) {
                    result = -1;
                } else if (targetOffset < 0.0F) {
                    this.scrollOffset = 0.0F;
                } else {
                    this.scrollOffset = targetOffset;
                }
            } else if (targetOffset >= -halfHeight) {
                this.scrollOffset += dy;
            } else {
                this.turnToPreviousPage();
                this.scrollOffset = this.computePrevOffset(dy);
                this.alignLinesToEdge(-1);
                this.maxLineBottom = 0.0F;
                result = 1;
            }
        }
        return result;
    }
    private float offsetForPage(PageInfo pageInfo, float offset, boolean isStart) {
        float newOffset;
        float prevHeight = measurePage(pageInfo, 0);
        newOffset = offset + prevHeight;
        // The result is the page top (0 for a startable page, else indentWidth) minus the offset
        // and the page height. Example: indentWidth 40, offset 10, height 500 gives -470.
        return (isStart ? 0 : indentWidth) - newOffset;
    }
    private float computePrevOffset(float dy) {
        boolean startPage = this.canDisplayPage(this.nextPage.left);
        float oldOffset = Math.abs(this.scrollOffset);
        float topPad = this.indentWidth + oldOffset;
        boolean startOldPage = this.canDisplayPage(this.currentHolder.left);
        float oldBottomEdge = startOldPage ? 0.0F : this.footerHeight;
        float currentPageHeight = startPage ? (startOldPage ? -this.viewHeight : -this.measurePage(this.currentHolder.left, 0.0F)) + oldBottomEdge + oldOffset : this.adjustOffsetForPage(this.currentHolder.left, topPad, 0.0F);
        currentPageHeight -= dy;
        return startOldPage ? -currentPageHeight : this.indentWidth - currentPageHeight;
    }
    private float drawNeighbor(Canvas canvas, int currentColor, float leftEdge, float rightEdge, boolean dayMode, float minLastOffset) {
        PageInfo target = null;
        boolean targetBelow = false;
        float currentOffset = this.scrollOffset;
        float footerPad = 0.0F;
        // A positive offset, or a zero offset with a leftover gap, shows the following page below.
        // A negative offset shows the page held in currentPage above. A zero offset with no gap
        // draws nothing and returns 0.
        if (currentOffset > 0.0F || currentOffset == 0.0F && minLastOffset > 0.0F) {
            target = this.nextPage.left;//目标页面为右侧页面（下一页）
        } else if (currentOffset < 0.0F) {
            target = this.currentPage.left;//目标页面为左侧页面（上一页）
            targetBelow = true;
        }

        if (target != null && target.hasContent()) {
            int count = canvas.save();
            // This is the distance scrolled into the neighbour. For a page below, the leftover gap
            // of the current page is added so the neighbour starts under it.
            float scrollY = Math.abs(currentOffset) + (targetBelow ? 0.0F : minLastOffset);
            int startIndex = target.getFirstParagraphIndex();
            if (startIndex == -1000) {
                boolean currentStartable = this.canDisplayPage(this.currentHolder.left);
                boolean targetStartable = this.canDisplayPage(target);
                float lineTop = targetStartable ? 0.0F : this.indentWidth;
                float bottomPad = targetStartable ? 0.0F : this.footerHeight;
                float pageTop;
                float clipTop;
                float clipBottom;
                if (targetBelow) {
                    if (currentStartable) {
                        clipTop = lineTop;
                    } else {
                        clipTop = this.indentWidth;
                    }
                    clipBottom = this.indentWidth + Math.min(scrollY, this.contentHeight);
                    if (currentStartable) {
                        pageTop = bottomPad + (-this.viewHeight + lineTop) + scrollY;
                    } else {
                        pageTop = this.adjustOffsetForPage(target, clipBottom, 0.0F);
                    }
                } else {
                    lineTop = this.indentWidth + this.contentHeight - scrollY + (currentStartable ? this.footerHeight : 0.0F);
                    pageTop = this.indentWidth + this.contentHeight - scrollY;
                    if (currentStartable) {
                        pageTop += this.footerHeight;
                    }
                    clipBottom = this.indentWidth + this.contentHeight;
                    clipTop = pageTop;
                }
                // An empty or inverted clip band means no part of the neighbour is visible, so
                // nothing is drawn and the pad stays 0.
                if (!(clipTop < clipBottom)) {
                    return footerPad;
                }
                boolean drawing = this.hasContent(target);
                canvas.clipRect(this.getLeftEdge(drawing), clipTop, this.getRightEdge(drawing), clipBottom);
                int direction = targetBelow ? -1 : 1;
                List<TextLine> lines = target.getSegmentList();
                this.positionItems(lines, 0, lines.size(), (int) pageTop);
                this.drawLineBackgrounds(canvas, lines, currentColor);
                this.drawDecorations(canvas, lines, currentColor, rightEdge, leftEdge);
                this.drawAnnotations(canvas, target, currentColor);
                float drawnHeight = this.drawVisibleLines(canvas, lines, target.offset, leftEdge, rightEdge, dayMode, lineTop, scrollY, (int) pageTop, direction);
                // Only a neighbour above reports a pad: the part of the scrolled distance its
                // lines did not cover, clamped at 0. A page that ends its chapter, or a single
                // special page, reports 0.
                if (targetBelow) {
                    if (!target.endsAtEnd() && !this.isSpecialPage(target)) {
                        footerPad = scrollY - drawnHeight;
                        if (footerPad < 0.0F) {
                            footerPad = 0.0F;
                        }
                    } else {
                        footerPad = 0.0F;
                    }
                } else {
                    footerPad = 0.0F;
                }
                this.drawNoteIcons(canvas);
            } else {
                boolean topMargin = this.isContentPage(this.currentHolder.left);
                float sizeX = topMargin ? this.indentWidth : 0.0F;
                float sizeY = topMargin ? this.footerHeight : 0.0F;
                float y = this.calcScrollOffset(currentOffset, 0.0F, 0.0F);
                boolean clipping = false;
                if (targetBelow) {
                    canvas.translate(0.0F, y);
                    float offsetY = this.viewHeight - sizeX + y;
                    if (offsetY > 0.0F) {
                        clipping = true;
                        canvas.clipRect(0.0F, (float)this.viewHeight - offsetY, (float)this.viewWidth, (float)this.viewHeight);
                    }
                } else {
                    canvas.translate(0.0F, y);
                    float clipHeight = (float)this.viewHeight - sizeY - y;
                    if (clipHeight > 0.0F) {
                        clipping = true;
                        canvas.clipRect(0.0F, 0.0F, (float)this.viewWidth, clipHeight);
                    }
                }

                if (clipping) {
                    switch(startIndex) {
                        case -1002:
                            this.drawLines(canvas, target, currentColor);
                            break;
                        default:
                            this.drawSpecialPage(canvas, target, currentColor, true, count);
                            break;
                    }
                }
            }

            if (count > 0) {
                canvas.restoreToCount(count);
            }
        }

        return footerPad;
    }
    private float adjustOffsetForPage(PageInfo pageInfo, float offset, float minLastOffset) {
        if (pageInfo != null) {
            if (this.canDisplayPage(pageInfo)) {
                // A startable page occupies the whole view. Example: offset 200 with viewHeight
                // 1000 gives -800.
                offset = -((float)this.viewHeight - offset);
            } else if (pageInfo.getSegmentList() != null) {
                float delta = this.measurePage(pageInfo, minLastOffset);
                offset -= delta;
            }
        }

        return offset;
    }
    private float measurePage(PageInfo pageInfo, float minLastOffset) {
        float result = 0.0F;
        if (pageInfo != null) {
            // A startable page measures the full view height, and a page that ends its chapter
            // measures contentHeight. A null line list measures 0.
            if (this.canDisplayPage(pageInfo)) {
                result = this.viewHeight;
            } else if (pageInfo.endsAtEnd()) {
                result = this.contentHeight;
            } else {
                if (pageInfo.getSegmentList() != null) {
                    // A non-null line list is assumed non-empty here.
                    TextLine firstLine = pageInfo.getSegment(0);
                    TextLine lastLine = pageInfo.getLastSegment();
                    float height = 0.0F;
                    // Lines that already have positions are measured from the first top to the
                    // last bottom. Otherwise heights and gaps are summed line by line.
                    if (lastLine.marginTop != 0.0F && firstLine.marginTop != 0.0F) {
                        height = lastLine.marginTop - firstLine.marginTop + lastLine.marginBottom + lastLine.getHeight() + minLastOffset;
                    } else {
                        int index = 0;

                        for (TextLine line : pageInfo.getSegmentList()) {
                            if (index > 0) {
                                height += line.getWidth();
                            }

                            float lineBottom = height + line.marginBottom;
                            height = line.getHeight() + lineBottom + minLastOffset;
                            ++index;
                        }
                    }

                    if (this.isFontBold() && firstLine.startIndex != 0) {
                        height += firstLine.getWidth();
                    } else {
                        height += firstLine.getWidthWithSpacing();
                    }

                    // The height is capped at contentHeight, and a page at either chapter edge is
                    // raised to at least contentHeight.
                    if (height > this.contentHeight) {
                        height = this.contentHeight;
                    }

                    if (!pageInfo.endsAtEnd() && !pageInfo.startsAtBegin()) {
                        result = height;
                    } else {
                        result = Math.max(height, this.contentHeight);
                    }
                }
            }
        }

        return result;
    }
    private float drawVisibleLines(Canvas canvas, List<TextLine> lines, int pageOffset, float leftEdge, float rightEdge, boolean dayMode, float top, float visibleHeight, int startY, int direction) {
        float footerHeight = 0.0F;
        if (lines != null && !lines.isEmpty()) {
            int visibleBegin = -1;
            int visibleEnd = 0;
            float clipBottom;
            // Going upward, lines are walked from the bottom until one ends above top.
            // visibleBegin ends at the first line still visible. An underlined image page counts
            // as the full view height.
            if (direction < 0) {
                visibleBegin = lines.size();

                for(int j = lines.size() - 1; j >= 0; --j) {
                    TextLine line1 = lines.get(j);
                    TextPage textPage = line1.chapter.getPage(line1.pageIndex);
                    float totalLineLength = (textPage.isUnderlined() && textPage.getType() == 10 ? this.viewHeight : line1.marginBottom) + line1.marginTop;
                    clipBottom = line1.getHeight() + totalLineLength + 0.0F;
                    if (clipBottom < top) {
                        break;
                    }

                    ++visibleEnd;
                    --visibleBegin;
                }
            } else {
                float clipTop = Math.abs(top);

                // Going downward, lines that end above |top| are skipped, and the walk stops once
                // visibleHeight is covered. If no line qualifies, visibleBegin stays -1 with a
                // count of 0.
                for(int j = 0; j < lines.size(); ++j) {
                    TextLine line1 = lines.get(j);
                    float lineLength = line1.marginTop + line1.marginBottom;
                    clipBottom = line1.getHeight() + lineLength + 0.0F;
                    if (visibleBegin == -1) {
                        if (clipBottom < clipTop) {
                            continue;
                        }

                        visibleBegin = j;
                    }

                    ++visibleEnd;
                    if (clipBottom - clipTop >= visibleHeight) {
                        break;
                    }
                }
            }

            footerHeight = this.drawItems(canvas, lines, pageOffset, visibleBegin, visibleEnd, leftEdge, rightEdge, dayMode, top);
        }

        return footerHeight;
    }
    private void positionItems(List<TextLine> pageItemList, int startIndex, int endIndex, int top) {
        int totalItems = pageItemList.size();
        float marginTop = top;
        boolean fontBold = this.isFontBold();
        for (int i = startIndex; i < totalItems && i < endIndex; ++i) {
            TextLine line = pageItemList.get(i);
            byte type = line.type;

            // A type 41 line takes the current position as its top. It adds its marginBottom only
            // when it is not the first placed line.
            if (type == 41) {
                line.marginTop = marginTop;
                if (marginTop - top > 0.0F) {
                    marginTop = line.marginBottom + 0.0F + marginTop;
                }
            } else {
                float lineTop;
                // Only the first placed line uses getWidthWithSpacing, and a bold line that does
                // not start at index 0 does not. Later lines add getWidth as the gap above.
                if (marginTop - (float) top == 0.0F) {
                    lineTop = fontBold && line.startIndex != 0 ? marginTop + line.getWidth() : marginTop + line.getWidthWithSpacing();
                } else {
                    lineTop = marginTop + line.getWidth();
                }
                line.marginTop = lineTop;
                marginTop = lineTop + line.marginBottom + line.getHeight() + 0.0F;
                if (type == 21) {
                    // Keeps the largest marginRight seen among type 21 lines. getPageForOffset
                    // resets it to 0 on a page change.
                    this.maxLineBottom = Math.max(line.marginRight, this.maxLineBottom);
                }
            }
        }

    }
    // Preloads the images of the pages before and after the current one.
    @Override
    public synchronized void invalidateAll() {
        PageInfo prevPage = null, nextPage = null;
        Chapter first = currentHolder.left.getFirstParagraph();
        // At the start of a chapter, the previous page is the last mark of the previous chapter,
        // used only when that chapter is ready and has marks. Inside a chapter, offset is assumed
        // to be at least 1.
        if (currentHolder.left.startsAtBegin()) {
            ChapterEntry curChapter = chapterNavigator.getPreviousChapter(first.getIndex());
            Chapter prevChapter = this.getOrLoadChapter(curChapter, false);
            if (prevChapter != null && prevChapter.isInvalid() && prevChapter.getMarkCount() >= 1) {
                prevPage = prevChapter.getMarks().get(prevChapter.getMarkCount() - 1);
            }
        } else {
            prevPage = first.getMarks().get(currentHolder.left.offset - 1);
        }

        Chapter last = currentHolder.left.getLastParagraph();
        if (currentHolder.left.endsAtEnd()) {
            ChapterEntry curChapter = chapterNavigator.getNextChapter(last.getIndex());
            Chapter nextChapter = this.getOrLoadChapter(curChapter, false);
            if (nextChapter != null && nextChapter.isInvalid()) {
                nextPage = nextChapter.getMarks().get(0);
            }
        } else if (currentHolder.left.offset + 1 < last.getMarkCount()) {
            nextPage = last.getMarks().get(currentHolder.left.offset + 1);
        }

        if (prevPage != null) {
            for (TextLine line : prevPage.getSegmentList()) {
                TextPage textPage = line.chapter.getPage(line.pageIndex);
                if (textPage.getType() == 10 && !textPage.isUnderlined()) {
                    Bitmap bitmap = bitmapCache.get(textPage.getRawText());
                    if (bitmap == null) {
                        // The image is requested at the line box size minus imagePadding on each side.
                        // Only type 10 pages that are not underlined and are missing from
                        // bitmapCache are requested.
                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(textPage.getRawText(), false, line.marginRight - imagePadding * 2.0f, line.marginBottom - imagePadding * 2.0f, line.chapter.getTitle(), prevPage.offset);
                        bitmapLoadTask.execute();
                    }
                }
            }
        }

        if (nextPage != null) {
            for (TextLine line : nextPage.getSegmentList()) {
                TextPage textPage = line.chapter.getPage(line.pageIndex);
                if (textPage.getType() == 10 && !textPage.isUnderlined()) {
                    Bitmap bitmap = bitmapCache.get(textPage.getRawText());
                    if (bitmap == null) {
                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(textPage.getRawText(), false, line.marginRight - imagePadding * 2.0f, line.marginBottom - imagePadding * 2.0f, line.chapter.getTitle(), nextPage.offset);
                        bitmapLoadTask.execute();
                    }
                }
            }
        }
    }
    @Override
    public int getLineHeightAt(float x, float y) {
        int locationType = this.locateRegion(x, y, this.scrollOffset);
        PageInfo target = null;
        boolean inContent = false;
        switch(locationType) {
            case -1:
                target = this.currentPage.left;
                inContent = y > indentWidth; //上一页
                break;
            case 0:
                target = this.currentHolder.left;
                inContent = y > indentWidth && y < indentWidth + contentHeight; //当前页，Y坐标在contentHeight中
                break;
            case 1:
                target = this.nextPage.left;
                inContent = y < indentWidth + contentHeight; //下一页，Y坐标在绘制区域内
                break;
            default:
                break;
        }

        // A single special page counts anywhere in its region. Other pages count only when y falls
        // inside their content band, and everything else returns -2.
        return target != null && ((this.isSpecialPage(target) || inContent)) ? locationType : -2;
    }
    private boolean loadPreviousPage() {
        ChapterEntry curChapter;
        Chapter prevChapter;
        Chapter first = currentHolder.left.getFirstParagraph();
        if (this.currentHolder.left.startsAtBegin()) {
            curChapter = chapterNavigator.getPreviousChapter(first.getIndex());
            prevChapter = this.getOrLoadChapter(curChapter, false);
            if (prevChapter == null || prevChapter.getMarkCount() < 1) {
                return false;
            }

            // currentPage receives the preceding page. On false, neither holder is changed.
            currentPage.left.copyFrom(prevChapter.getMarks().get(prevChapter.getMarkCount() - 1));
        } else {
            currentPage.left.copyFrom(first.getMarks().get(this.currentHolder.left.offset - 1));
        }

        return true;
    }
    private boolean loadNextPage() {
        ChapterEntry curChapter;
        Chapter currentChapter;
        Chapter last = this.currentHolder.left.getLastParagraph();
        if (this.currentHolder.left.endsAtEnd()) {
            curChapter = chapterNavigator.getNextChapter(last.getIndex());
            currentChapter = this.getOrLoadChapter(curChapter, false);
            if (currentChapter == null) {
                return false;
            }

            // nextPage receives the following page, or on false it is left as it was.
            nextPage.left.copyFrom(currentChapter.getMarks().get(0));
        } else {
            if (this.currentHolder.left.offset + 1 >= last.getMarkCount()) {
                return false;
            }

            nextPage.left.copyFrom(last.getMarks().get(this.currentHolder.left.offset + 1));
        }

        return true;
    }
    private float calcScrollOffset(float offset, float pad1, float pad2) {
        float y;
        if (offset > 0) {
            // Places the neighbour a full view away, pulled in by the offset and pads. Example:
            // viewHeight 1000 and offset = 300 give 700, and offset = -300 gives -700.
            y = viewHeight - offset - pad2 - pad1;
        } else {
            y = -viewHeight - offset + pad2 + pad1;
        }

        return y;
    }
    /**
     * 页面只有一行，且该行所在页类型为10并带有标记
     */
    private boolean isSpecialPage(PageInfo page) {
        boolean special;
        // Only a page made of a single segment can qualify. The type and the mark are read from
        // that segment's TextPage.
        if (page != null && page.segments != null && page.segments.size() == 1) {
            TextPage textPage = page.segments.get(0).chapter.getPage(page.segments.get(0).pageIndex);
            special = textPage.getType() == 10 && textPage.isComplete();
        } else {
            special = false;
        }
        return special;
    }
    private boolean canDisplayPage(PageInfo page) {
        // A page with status -1000 is displayable only when it is the special single-line page.
        return page != null && (page.getFirstParagraphIndex() != -1000 || isSpecialPage(page));
    }
    private boolean isContentPage(PageInfo page) {
        // This is false only when the status is -1000 and the page is special.
        return page != null && (page.getFirstParagraphIndex() != -1000 || !isSpecialPage(page));
    }
    private boolean isFontBold() {
        return columnIndex == 1;
    }
    /**
     * 检测当前屏幕坐标位于哪个页面内
     * 0 当前页；1 下一页；-1 上一页；-2 非页面区域；
     */
    private int locateRegion(float x, float y, float scrollOffset) {
        int targetType = 0;
        RectF currentRect = new RectF();
        RectF topRect = new RectF();
        RectF bottomRect = new RectF();
        computeRegionRects(scrollOffset, currentRect, topRect, bottomRect);
        if (!currentRect.contains(x, y)) {
            if (topRect.contains(x, y)) {
                // The strip outside the current page is the next page when scrolled forward and
                // the previous page when scrolled back.
                targetType = scrollOffset >= 0 ? 1 : -1;
            } else if (!bottomRect.contains(x, y)) {
                targetType = -2;
            }
        }
        return targetType;
    }
    private void computeRegionRects(float scrollOffset, RectF currentRect, RectF topRect, RectF bottomRect) {
        if (currentRect != null && topRect != null) {
            // With scrollOffset >= 0 the current page sits at the top and the next page fills the
            // rest. Otherwise the previous page takes pageOffsetX at the top, the current page
            // follows and any remaining height becomes bottomRect. For example, indentWidth 40,
            // pageOffsetX 100, bodyOffset 500 and contentHeight 800 give top 40–140, current
            // 140–640 and bottom 640–840.
            if (scrollOffset >= 0) {
                currentRect.set(0, indentWidth, viewWidth, indentWidth + bodyOffset);
                topRect.set(0, indentWidth + bodyOffset, viewWidth, indentWidth + contentHeight);
            } else {
                topRect.set(0, indentWidth, viewWidth, indentWidth + pageOffsetX);
                currentRect.set(0, indentWidth + pageOffsetX, viewWidth, indentWidth + pageOffsetX + bodyOffset);
                // bottomRect is set only when the two pages leave a gap; otherwise the caller's
                // rect is left as it was passed.
                if (pageOffsetX + bodyOffset < contentHeight && bottomRect != null) {
                    bottomRect.set(0, indentWidth + pageOffsetX + bodyOffset, viewWidth, indentWidth + contentHeight);
                }
            }
        }
    }
    private void clampScrollOffset(float top, float bottom) {
        if (isFontBold()) {
            float pageOffset = 0;
            // This applies only in the columnIndex == 1 mode. A line above indentWidth yields a
            // negative offset (top 20 with indentWidth 40 gives -20), and one below the content
            // and footer yields a positive offset.
            if (top < indentWidth) {
                pageOffset = top - indentWidth;
            } else if (bottom > contentHeight + footerHeight) {
                pageOffset = bottom - contentHeight - footerHeight;
            }
            if (pageOffset != 0) {
                getPageForOffset(pageOffset);
            }
        }
    }
    /**
     * 根据触点纵坐标判断是否需要滚动到前一行或后一行，结果填充到 utils 中
     *
     * @param x
     * @param y
     * @param utils 需要在此方法内填充的结果
     * @param destPage 触点所在的页面
     * @param destIndex 触点所在区域：-1 上一页，0 当前页，1 下一页
     */
    private void computeScrollTarget(float x, float y, LayoutConfig utils, PageInfo destPage, int destIndex) {
        float reservedWidth = horizontalMarginStart;
        if (destPage == null) {
            return;
        }
        List<TextLine> pieces = destPage.getSegmentList();
        TextLine lastPagePiece = null;
        int markCount = pieces.size();
        if (checkPrevious) {
            float minTop = -viewHeight;
            int index = -1;
            float topEdge = indentWidth;
            // The scan runs from the last line up and keeps the topmost line whose top is still at
            // or below topEdge. Lines on pages with no elements are skipped, and minTop stays
            // -viewHeight when none qualifies.
            for (int i = markCount - 1; i >= 0; i--) {
                TextLine element = pieces.get(i);
                int elementCount = element.chapter.getPage(element.pageIndex).getElementCount();
                if (elementCount > 0) {
                    if (element.marginTop >= topEdge) {
                        minTop = element.marginTop + element.marginBottom;
                        index = i;
                    } else {
                        break;
                    }
                }
            }

            // If no line on the previous page qualifies, the first line of the current page is
            // used instead.
            if (minTop == -viewHeight && destIndex == -1) {
                index = -1;
                lastPagePiece = currentHolder.left.getSegment(0);
                minTop = lastPagePiece.marginTop + lastPagePiece.marginBottom;
            }

            // At a chapter head the backward step is refused with setSize(-1), unless the first
            // line leaves room above topEdge for the start handle's height.
            if (destIndex == 0 && destPage.startsAtBegin() && index <= 0
                    && (index != 0 || !(pieces.get(index).marginTop + pieces.get(index).marginBottom - startHandle.getIntrinsicHeight() < topEdge))) {
                utils.setSize(-1);
            } else if (y < minTop) {
                utils.singleLine = true;
                utils.compact = false;
                if (index > 0) {
                    lastPagePiece = pieces.get(index - 1);
                } else if (destIndex == -1 && index == -1 || destIndex == 0) {
                    lastPagePiece = currentPage.left.getLastSegment();
                } else {
                    utils.singleLine = false;
                    return;
                }
            }
        }

        if (checkNext) {
            float minBottom = viewHeight;
            int index = -1;
            float bottomEdge = contentHeight + indentWidth;
            // This mirrors the backward scan: it keeps the last line whose bottom still fits
            // within bottomEdge, and minBottom stays viewHeight when none does.
            for (int i = 0; i < markCount; i++) {
                TextLine element = pieces.get(i);
                int elementCount = element.chapter.getPage(element.pageIndex).getElementCount();
                if (elementCount > 0) {
                    if (element.marginTop + element.marginBottom <= bottomEdge) {
                        minBottom = element.marginTop;
                        index = i;
                    } else {
                        break;
                    }
                }
            }
            if (minBottom == viewHeight && markCount > 0 && destIndex == 1) {
                index = -1;
                minBottom = currentHolder.left.getLastSegment().marginTop;
            }

            // This is the forward counterpart: setSize(1) is set and the method stops when the
            // last line has no room below it for the end handle.
            if (destIndex == 0 && destPage.hasContent() && index >= markCount - 1 && (index != markCount - 1 || !(pieces.get(index).marginTop + endHandle.getIntrinsicHeight() > bottomEdge))) {
                utils.setSize(1);
                return;
            }

            if (y > minBottom) {
                utils.singleLine = true;
                utils.compact = true;
                if (index < markCount - 1) {
                    lastPagePiece = pieces.get(index + 1);
                } else if (destIndex == -1) {
                    lastPagePiece = currentHolder.left.getSegment(0);
                } else if (destIndex != 0 && (destIndex != 1 || index != -1)) {
                    utils.singleLine = false;
                } else {
                    lastPagePiece = nextPage.left.getSegment(0);
                }
            }
        }
    }
    /**
     * 计算触点偏移后，需要对当前小说页面文字重新排列（translate）
     *
     * @param offset 偏移x
     * @param x
     * @param y
     */
    private void shiftLinesHorizontally(float offset, float x, float y) {
        int locatedRegion = locateRegion(x, y, scrollOffset);

        PageInfo destPage;
        // currentPage is the region above (-1), currentHolder the one in view (0) and nextPage the
        // one below (1). Any other region is ignored.
        switch (locatedRegion) {
            case -1:
                destPage = currentPage.left;
                break;
            case 0:
                destPage = currentHolder.left;
                break;
            case 1:
                destPage = nextPage.left;
                break;
            default:
                return;
        }

        float reservedWidth = horizontalMarginStart;

        RectF r = new RectF();
        List<TextLine> pieces = destPage.getSegmentList();
        int index = -1;
        for (int i = 0; i < pieces.size(); i++) {
            TextLine element = pieces.get(i);
            r.set(reservedWidth + element.leftPadding, element.marginTop, viewWidth, element.marginTop + element.marginBottom + element.getHeight());
            if (r.contains(x, y)) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            //装配三页的所有行信息
            List<TextLine> allRows = new ArrayList<>();
            allRows.addAll(currentPage.left.getSegmentList());
            int count1 = allRows.size();
            allRows.addAll(currentHolder.left.getSegmentList());
            int count2 = allRows.size() - count1;
            allRows.addAll(nextPage.left.getSegmentList());
            int count3 = allRows.size();

            // index was found within destPage alone. It is moved to its place in allRows, where
            // the previous page's rows come first, then the current page's, then the next page's.
            switch (locatedRegion) {
                case -1:
                    break;
                case 0:
                    index += count1;
                    break;
                case 1:
                    index += (count1 + count2);
                    break;
            }

            float offsetMin = viewWidth - horizontalMarginEnd - bottomMargin - horizontalMarginStart;
            // Rows are walked outward from the touched row in both directions. Each walk stops at
            // the first row whose pageIndex differs from chapterKey, so only one contiguous run
            // moves, even across the three page boundaries.
            for (int i = index; i >= 0; i--) {
                TextLine item = allRows.get(i);
                if (item.pageIndex != chapterKey) {
                    break;
                }
                item.leftPadding += offset;
                // Positive padding is reset to 0 before offsetMin is checked, so offsetMin only
                // applies to values at or below 0.
                if (item.leftPadding > 0) {
                    item.leftPadding = 0;
                } else if (item.leftPadding < offsetMin) {
                    item.leftPadding = offsetMin;
                }
            }
            for (int i = index + 1; i < count3; i++) {
                TextLine item = allRows.get(i);
                if (item.pageIndex != chapterKey) {
                    break;
                }
                item.leftPadding += offset;
                if (item.leftPadding > 0) {
                    item.leftPadding = 0;
                } else if (item.leftPadding < offsetMin) {
                    item.leftPadding = offsetMin;
                }
            }
        }
    }
    /**
     * 将相邻页面边界行的水平偏移同步到同一组的其余行上
     *
     * @param direction -1 取下一页首行的偏移，1 取上一页末行的偏移
     */
    private void alignLinesToEdge(int direction) {

        List<TextLine> markList = null;
        float pageOffsetValue = 0;
        if (getColumnCount() == 1) {
            if (direction == -1) {
                markList = nextPage.left.getSegmentList();
                if (markList.size() > 0 && markList.get(0).pageIndex == chapterKey) {
                    pageOffsetValue = markList.get(0).leftPadding;
                    // A zero padding on the boundary row means there is nothing to propagate.
                    if (pageOffsetValue == 0) {
                        return;
                    }
                } else {
                    return;
                }
            } else if (direction == 1) {
                markList = currentPage.left.getSegmentList();
                if (markList.size() > 0 && markList.get(markList.size() - 1).pageIndex == chapterKey) {
                    pageOffsetValue = markList.get(markList.size() - 1).leftPadding;
                    if (pageOffsetValue == 0) {
                        return;
                    }
                } else {
                    return;
                }
            }
            if (markList != null) {
                int i;
                List<TextLine> allRows = new ArrayList<>();
                if (direction == -1) {
                    allRows.addAll(currentPage.left.getSegmentList());
                    allRows.addAll(currentHolder.left.getSegmentList());
                    i = allRows.size() - 1;
                } else {
                    allRows.addAll(currentHolder.left.getSegmentList());
                    allRows.addAll(nextPage.left.getSegmentList());
                    i = 0;
                }

                // i moves by direction. With -1 it walks backward from the last row of the
                // previous and current pages; with 1 it walks forward from the first row of the
                // current and next pages. Either walk stops when a row leaves chapterKey.
                for (; i >= 0 && i < allRows.size(); i += direction) {
                    TextLine item = allRows.get(i);
                    if (item.pageIndex != chapterKey) {
                        break;
                    }
                    item.leftPadding = pageOffsetValue;
                }
            }
        }
    }
    @Override
    public PointF getPageRangeInChapter() {
        PointF bounds;
        // This is null until the current page is loaded. The bounds run from the first segment's
        // start to the last segment's end.
        if (currentHolder != null && currentHolder.hasLeftPage()) {
            float start = ratioOfLine(currentHolder.left.getFirstSegment().pageIndex, currentHolder.left.getFirstSegment().startIndex);
            float end = ratioOfLine(currentHolder.left.getLastSegment().pageIndex, currentHolder.left.getLastSegment().endIndex);
            bounds = new PointF(start, end);
        } else {
            bounds = null;
        }
        return bounds;
    }
}
