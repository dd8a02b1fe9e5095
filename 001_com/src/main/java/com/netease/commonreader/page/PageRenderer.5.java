package com.netease.commonreader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.R;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.core.cache.DisplayUtils;
import com.netease.commonreader.cache.LruMemoryCache;
import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.Placeholder;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.log.ReaderLog;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PageRenderer implements PageView {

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

    private Context context;

    private int viewWidth;
    private int viewHeight;
    private int displayMode;
    private int pageIndex2;
    int mode;
    PageState pageState;

    private float lineSpacing;
    private float extraSpacing;
    private float paragraphSpacing;
    private float padding;
    private float indent;
    private float bottomMargin;
    private float footerHeight;
    private float horizontalMarginStart;
    private float contentTop;
    private float contentHeight;
    private float contentWidth;
    private float scrollOffset;

    private Paint titlePaint;
    private Paint backgroundPaint;
    private Paint cursorPaint;
    private Paint dividerPaint;
    private Paint borderPaint;
    private Paint footerPaint;
    private Paint bodyPaint;
    private Paint textPaint;
    private Paint backgroundPaint2;

    private List<Placeholder> placeholders;
    private List<String> chapterKeys;

    private Placeholder currentChapter;
    private PagePair currentHolder;
    private PagePair currentPage;
    private PagePair nextPage;
    private int currentChapterIndex = -1;
    private int currentPageIndex = -1;
    private float progressValue = -1.0F;
    private int columnIndex = 0;

    private ChapterNavigator chapterIndex2;
    private LruMemoryCache<String, Chapter> chapterCache;

    private int backgroundColor2;

    private Path magnifyPath = new Path();
    private Matrix flipMatrix = new Matrix();

    private Bitmap pageBitmap;

    private boolean loading;
    private boolean magnifierEnabled = false;

    private ChapterCallback pageCallback = new PageChapterCallback(this);

    private int maxPages = 100;
    private int pageCount;
    String chapterId;
    private String pageTitle;

    private boolean magnifying = false;
    private float lastX;
    private float lastY;
    private String chapterTitle;

    private boolean imageLarge;
    private TextRenderer imageLoader;

    boolean autoIndent = true;
    boolean canGoNext = true;
    boolean animating = false;

    private Bitmap footerBitmap;
    private Rect footerRect;
    private String currentText;

    private Bitmap bitmap;
    private int chapterKey = -1;
    private Rect headerRect;

    private String bookTitle;

    private Queue<String> historyQueue = new LinkedList<>();
    private int historyCount = 0;
    private boolean styleIndex;

    class Range {
        int start;
        int end;
    }

    // Hit codes: 0 comment mark, 1 image, 2 link, 3 element of type 42, 4 catalog entry, -1 nothing.
    @Override
    public int getCharIndexAt(final float x, final float y) {
        TextPage textPage;
        RectF rectF;
        TextLine textLine;
        final float m_offsetX = horizontalMarginStart;
        float pui = contentWidth;
        List<TextLine> loc;

        if (columnIndex == 0) {
            if (!currentHolder.info.hasContent()) {
                return -1;
            }

            loc = currentHolder.info.getSegmentList();

            // In this mode the line tops are recomputed before hit-testing, because the rectangles
            // below are built from marginTop.
            layoutLines(loc);
        } else {
            PageInfo pageInfo = null;

            // Region -1 is the previous page, 0 the current one and 1 the next. Any other region
            // leaves pageInfo null, and the method returns -1.
            switch (locateRegion(x, y, scrollOffset)) {
                case -1:
                    pageInfo = currentPage.info;
                    break;
                case 0:
                    pageInfo = currentHolder.info;
                    break;
                case 1:
                    pageInfo = nextPage.info;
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

        int ok = -1;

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
                    footerBitmap = imageLoader.getBitmap(textPage.getRawText());

                    footerRect = new Rect((int) left, (int) (top + padding),
                            (int) right, (int) (bottom - padding));

                    ok = 1;
                    currentText = textPage.getAnchorText();
                    imageLarge = textPage.isComplete();

                    return ok;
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
                        ok = 1;
                        footerBitmap = imageLoader.getBitmap(textPage.getLabel());
                        footerRect = new Rect((int) paddingLeft, (int) paddingTop,
                                (int) paddingRight, (int) paddingBottom);
                        currentText = "";
                        imageLarge = false;
                        return ok;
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
                    ok = 3;
                    break;
                }
            }

            if (textPage.getType() == 21) {
                rectF = new RectF();

                float left = m_offsetX + textLine.marginLeft;
                float right;

                // With line spacing 0 the catalog hit area ends at the line's width; otherwise it
                // reaches the right edge of the view.
                if (getLineSpacing() == 0) {
                    right = left + textLine.marginRight;
                } else {
                    right = viewWidth;
                }

                float top = textLine.marginTop;
                float bottom = top + textLine.marginBottom;

                rectF.set(left, top, right, bottom);

                if (rectF.contains(x, y)) {
                    ok = 4;
                    chapterKey = textPage.lineIndex;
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
                            chapterTitle = textPage.getImageSource(textElement.linkIndex);
                            ok = 2;
                            return ok;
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
                        bookTitle = textPage.getComment(textElement.commentIndex);

                        headerRect = new Rect();

                        // Centres the mark bitmap vertically on the line: marginTop 100,
                        // marginBottom 40 and a bitmap 20 high give 110 to 130.
                        int top = (int) (textLine.marginTop +
                                ((textLine.marginBottom - bitmap.getHeight()) / 2.0f));

                        headerRect.set((int) left, top,
                                (int) (left + textElement.width),
                                top + bitmap.getHeight());

                        ok = 0;

                        return ok;
                    }

                    left += textElement.width + textElement.baseline;
                } else if (textElement.type == TextElement.ElementType.IMAGE) {
                    left += textElement.width + textElement.baseline;
                }
            }
        }

        return ok;
    }

    @Override
    public String getPageText() {
        return bookTitle;
    }

    @Override
    public String getChapterId() {
        return chapterTitle;
    }

    @Override
    public Rect getTextRect() {
        return headerRect;
    }

    @Override
    public void nextPage() {
        bookTitle = null;
        headerRect = null;
    }

    @Override
    public Bitmap getSnapshot() {
        return footerBitmap;
    }

    @Override
    public void recycle2() {
        footerBitmap = null;
        footerRect = null;
        currentText = null;
        imageLarge = false;
    }

    @Override
    public Rect getBounds() {
        return footerRect;
    }

    @Override
    public String getTitle() {
        return currentText;
    }

    @Override
    public boolean isLoaded() {
        return imageLarge;
    }

    public float getProgress(PageInfo pageInfo) {
        if (pageInfo == null) {
            pageInfo = currentHolder.info;
        }

        if (!pageInfo.hasContent()) {
            return 0;
        }

        // The last page of the last chapter returns exactly 1 rather than a value computed through
        // the float division.
        if (pageInfo.getFirstParagraph().getIndex() == chapterIndex2.getChapterCount() - 1 &&
                pageInfo.endsAtEnd()) {
            return 1;
        }

        // Progress is chapterIndex / chapterCount plus the in-chapter fraction / chapterCount.
        // Chapter 2 of 10 with calcProgress 0.5 gives 0.2 + 0.05 = 0.25.
        return ((float) (pageInfo.getFirstParagraph().getIndex())) / chapterIndex2.getChapterCount() +
                calcProgress(pageInfo) / chapterIndex2.getChapterCount();
    }

    @Override
    public float getScale() {
        return getProgress(null);
    }

    @Override
    public boolean isFlipEnabled() {
        // Parsed as !valid || (chapter 0 && at chapter start), so an invalid holder always returns
        // true.
        return !currentHolder.isValid() || currentHolder.getChapterIndex() == 0 &&
                currentHolder.isAtChapterStart();
    }

    @Override
    public boolean hasNextPage() {
        return !currentHolder.isValid() || currentHolder.info.getLastParagraph().getIndex() == chapterIndex2.getChapterCount() - 1 && currentHolder.info.endsAtEnd();
    }

    @Override
    public boolean hasPrevPage() {
        return !currentHolder.isValid() || currentHolder.getChapterIndex() == 0;
    }

    @Override
    public boolean isCurled() {
        return !currentHolder.isValid() || currentHolder.info.getLastParagraph().getIndex() ==
                chapterIndex2.getChapterCount() - 1;
    }

    @Override
    public int getChapterIndex() {
        // -1004 stands for no valid current page; getColumnCount uses the same value.
        return !currentHolder.isValid() ? -1004 : currentHolder.info.getFirstParagraph().getCode();
    }

    private void openPage(Chapter initChapter, int readPagePart, int pageOffset, final boolean nightMode) throws IOException {
        locatePage(initChapter, currentHolder.info, readPagePart, pageOffset, contentHeight);

        if (columnIndex == 0) {
            currentPage.info.copyFrom(currentHolder.info);
            nextPage.info.copyFrom(currentHolder.info);
        } else {
            hasPrevPage2();
            hasNextPage2();
        }

        // Preloads the chapters after and before the located page, so the first flip in either
        // direction has a chapter object.
        getOrLoadChapter(chapterIndex2.getNextChapter(currentHolder.info.getLastParagraph().getIndex()), nightMode);
        getOrLoadChapter(chapterIndex2.getPreviousChapter(currentHolder.info.getFirstParagraph().getIndex()), nightMode);
    }

    @Override
    public boolean drawPage(Canvas canvas) {
        // If currentPage already differs from currentHolder, it was prepared earlier and is only
        // drawn. A null canvas only computes the page without drawing.
        if (!currentPage.info.equals(currentHolder.info)) {
            if (canvas != null) {
                Chapter chapter = currentPage.info.getFirstParagraph();
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, currentPage.info, currentPage);
            }
        } else {
            // Builds the page before the current one: the previous mark in the same chapter, or
            // the last mark of the previous chapter. info.offset is the page's position in its
            // chapter's marks list.
            Chapter chapter = currentHolder.info.getFirstParagraph();
            if (!currentHolder.info.startsAtBegin()) {
                currentPage.info.copyFrom((PageInfo) (chapter.getMarks()
                        .get(currentHolder.info.offset - 1)));
            } else {
                chapter = getOrLoadChapter(chapterIndex2.getPreviousChapter(chapter.getIndex()),
                        false);
                // Returns false, leaving currentPage equal to currentHolder, when there is no
                // previous chapter or it has no pages yet.
                if (chapter == null) {
                    return false;
                }
                if (chapter.getMarkCount() < 1) {
                    return false;
                }
                currentPage.info.copyFrom((PageInfo) (chapter.getMarks()
                        .get(chapter.getMarkCount() - 1)));
            }
            if (canvas != null) {
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, currentPage.info, currentPage);
            }
        }

        getOrLoadChapter(chapterIndex2.getPreviousChapter(currentPage.info.getFirstParagraph().getIndex()),
                false);

        return true;
    }

    @Override
    public boolean hasContent() {
        if (currentHolder.info.equals(currentPage.info) && !drawPage(null)) {
            return false;
        }

        // Steps back one page: the current page becomes the next one and the prepared previous
        // page becomes current. Then drawPage(null) prepares the new previous page.
        nextPage.info.copyFrom(currentHolder.info);
        currentHolder.info.copyFrom(currentPage.info);

        Chapter chapter = currentHolder.info.getFirstParagraph();
        // Chapters marked -1003 by drawPage that are not cached are queued by title, once each.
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
            drawPage(null);
        } else {
            drawPage(null);
        }

        if (!historyQueue.isEmpty()) {
            historyCount++;
        } else {
            historyCount = 0;
        }

        return true;
    }

    @Override
    public boolean drawOverlay(Canvas canvas) {
        if (!nextPage.info.equals(currentHolder.info)) {
            if (canvas != null) {
                Chapter chapter = nextPage.info.getFirstParagraph();
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, nextPage.info, nextPage);
            }
        } else {
            Chapter chapter = currentHolder.info.getLastParagraph();
            if (!currentHolder.info.endsAtEnd()) {
                // Returns false when the next mark would run past this chapter's pages. At a
                // chapter end the next chapter's first mark is used instead.
                if (currentHolder.info.offset + 1 >= chapter.getMarkCount()) {
                    return false;
                }
                nextPage.info.copyFrom((PageInfo) (chapter.getMarks().get(currentHolder.info.offset
                        + 1)));
            } else {
                chapter = getOrLoadChapter(chapterIndex2.getNextChapter(chapter.getIndex()),
                        false);
                if (chapter == null) {
                    return false;
                }
                nextPage.info.copyFrom((PageInfo) (chapter.getMarks().get(0)));
            }
            if (canvas != null) {
                if (chapter != null && !chapter.isInvalid()) {
                    chapter.setCode(-1003);
                }
                drawPagesFor(canvas, nextPage.info, nextPage);
            }
        }

        getOrLoadChapter(chapterIndex2.getNextChapter(nextPage.info.getLastParagraph().getIndex()),
                false);

        return true;
    }

    @Override
    public boolean isFullScreen() {
        if (currentHolder.info.equals(nextPage.info) && !drawOverlay(null)) {
            return false;
        }

        // Steps forward one page, the mirror of hasContent. historyCount only goes down while it
        // is positive and the queue is non-empty.
        currentPage.info.copyFrom(currentHolder.info);
        currentHolder.info.copyFrom(nextPage.info);

        if (currentChapter != null) {
            pageCount++;
        }

        if (historyCount > 0) {
            if (!historyQueue.isEmpty()) {
                historyCount--;
            }
        }

        if (isFontBold()) {
            drawOverlay(null);
        } else {
            drawOverlay(null);
        }

        return true;
    }

    private void cachePage(final Chapter page) {
        if (page == null) {
            return;
        }
        chapterCache.put(page.getTitle(), page);
        // chapterKeys gets a title each time it is cached, so a title cached twice appears twice.
        chapterKeys.add(page.getTitle());
    }

    private Chapter getCachedPage(final String name) {
        if (name == null) {
            return null;
        }
        return chapterCache.get(name);
    }

    private void setCachedPages(List<Chapter> pages) {
        chapterCache.clear();
        chapterKeys.clear();

        // A null list leaves both the cache and chapterKeys empty.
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
    private Chapter getOrLoadChapter(ChapterEntry entry, boolean nightMode) {
        Chapter page = null;

        if (entry != null) {
            if (!nightMode) {
                page = getCachedPage(entry.uri);
            }

            if (page == null) {
                // The callback is registered for this uri, so the loaded chapter can come back
                // through pageCallback.
                imageLoader.setListener(entry.uri, pageCallback);
                page = createLoadingPage(entry);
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
     * chapter, but only if that chapter is cached.
     */
    private Anchor resolveHistoryAnchor(String key, Chapter cp) {
        Anchor ret = new Anchor();

        ret.chapterKey = key;

        if (key.equals(historyQueue.peek())) {
            historyQueue.poll();
            if (historyCount > 0) {
                int cc = cp.getMarkCount();
                int i = cc - historyCount;

                if (i >= 0) {
                    historyCount = 0;
                    historyQueue.clear();
                    // The anchor is the first segment of the chosen page: pageIndex goes to index
                    // and startIndex goes to count. The queue and the count are cleared, so the
                    // anchor is resolved only once.
                    ret.index = ((PageInfo) cp.getMarks().get(i)).getFirstSegment().pageIndex;
                    ret.count = ((PageInfo) cp.getMarks().get(i)).getFirstSegment().startIndex;
                } else {
                    historyCount -= cp.getMarkCount();
                    String nk = historyQueue.peek();
                    Chapter cp2 = chapterCache.get(nk);
                    if (cp2 != null) {
                        // The recursive result replaces ret entirely, including chapterKey, which
                        // then names the later chapter.
                        ret = resolveHistoryAnchor(nk, cp2);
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

    private void layoutLines(List<TextLine> segment) {
        int size = segment.size();

        float mh = 0.0f;

        for (int i = 0; i < size; i++) {
            TextLine l = segment.get(i);

            TextPage pp = l.chapter.getPage(l.pageIndex);
            if (pp.getType() == 41) {
                mh = ((mh > 0) ? l.marginBottom : 0.0f) + mh;
            } else {
                float lineBottom = ((mh > 0) ? l.getWidth() : l.getHeight()) + l.marginBottom;
                mh = ((i < size - 1) ? l.getWidthWithSpacing() : l.getHeightWithSpacing()) + lineBottom + mh;
            }
        }

        // lay the lines out top to bottom, starting at the content top
        float x = contentTop;

        for (int i = 0; i < size; i++) {
            TextLine l2 = segment.get(i);

            TextPage pp = l2.chapter.getPage(l2.pageIndex);
            // Type-41 lines take the current y as their top. They add their marginBottom only when
            // they are not first on the page.
            if (pp.getType() == 41) {
                l2.marginTop = x;

                float offset = x - contentTop;
                if (offset > 0) {
                    x += l2.marginBottom;
                }
            } else {
                // The first line on the page advances by getHeight() and later ones by getWidth(),
                // before marginTop is set. With contentTop 50, height 20, marginBottom 30 and
                // spacing 5, marginTop is 70 and the next line starts at 105.
                x = (x - contentTop == 0) ? x + l2.getHeight() : x + l2.getWidth();

                l2.marginTop = x;

                x += l2.marginBottom + l2.getWidthWithSpacing();
            }
        }
    }

    @Override
    public boolean isOnMark(float x, float y) {
        boolean ret = false;

        // Any exception is caught and the method returns false.
        try {
            if (columnIndex == 0) {
                if (currentHolder != null && currentHolder.isValid()) {
                    ret = currentHolder.info.getFirstParagraphIndex() != -1000;
                }
            } else {
                PageInfo info = null;

                switch (locateRegion(x, y, scrollOffset)) {
                    case -1:
                        info = currentPage.info;
                        break;
                    case 0:
                        info = currentHolder.info;
                        break;
                    case 1:
                        info = nextPage.info;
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
        return currentHolder != null && currentHolder.isValid() ? currentHolder.info.getFirstParagraphIndex() : -1004;
    }

    final String getChapterTitle() {
        String ret;

        try {
            // Returns null on failure, while getChapterTitleAt returns an empty string.
            ret = chapterIndex2.getChapterAt(currentHolder.getChapterIndex()).uri;
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    private String getChapterTitleAt(int index) {
        String ret;

        try {
            ret = chapterIndex2.getChapterAt(index).uri;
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
            ChapterEntry entry = chapterIndex2.getChapterAt(currentHolder.getChapterIndex());
            if (imageLoader.isInitialized()) {
                display = imageLoader.format(entry.uri, new Object[]{currentHolder.info.getFirstParagraph(),
                        Integer.valueOf(currentHolder.info.getFirstSegment().pageIndex)});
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
    public void drawOn(final Canvas canvas) {
        try {
            Canvas c = canvas;
            if (magnifying && magnifierEnabled) {
                // With the magnifier on, the page is drawn into pageBitmap first, so it can be
                // drawn once at full size and again scaled inside the lens.
                c = new Canvas(pageBitmap);
                c.setDrawFilter(canvas.getDrawFilter());
            }

            drawPagesFor(c, currentHolder.info, currentHolder);

            if (magnifying && magnifierEnabled && !pageBitmap.isRecycled()) {
                int metrics = DisplayUtils.dpToPx(context, 56f);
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
                target = currentHolder.info;
                targetPages = currentHolder;
            } else {
                targetPages = pages;
                target = holder;
            }

            drawBackground(canvas);

            if (isFontBold()) {
                drawPages(canvas, target, targetPages, nightMode, true);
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
}
