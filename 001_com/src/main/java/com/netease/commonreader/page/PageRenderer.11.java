package com.netease.commonreader.page;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.ProgressListener;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.layout.Annotation3;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.LayoutConfig;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.Placeholder;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.log.ReaderLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 页面渲染类<br>
 */
public class PageRenderer implements PageView {

    private float scrollOffset;
    private float bodyOffset;
    private float pageOffsetX;

    private String pageTitle;

    private float horizontalMarginEnd;
    private float horizontalMarginStart;
    private float bottomMargin;

    private float indentWidth;

    private float footerHeight;

    private float contentHeight;//显示区域高度

    private int viewWidth;//视图宽度
    private int viewHeight;//视图高度

    private int layoutMode;
    private int layoutType;
    private boolean styleIndex;

    private float progressValue = -1;//阅读进度

    //绘图配置
    private Paint bodyPaint;
    private Paint titlePaint;
    private Paint footerPaint;

    private Paint backgroundPaint;
    private Paint backgroundPaint2;
    private Paint dividerPaint;
    private Paint borderPaint;
    private Paint cursorPaint;

    //回调
    PageRefreshListener loadListener;

    //缓存的图像
    private LruCache<String, Bitmap> bitmapCache;
    private TextRenderer imageLoader;

    HashMap<String, ChapterLoadTask> chapterPages;

    String chapterId;
    private ChapterNavigator chapterIndex2;
    int pageIndex2;
    boolean autoIndent = true;
    private List<Placeholder> pageList;

    private boolean loading;

    private PagePair currentPage;
    private PagePair currentHolder;
    private PagePair nextPage;
    int chapterCursor;

    boolean canGoNext = true;
    private Placeholder currentChapter;
    LayoutItem currentChapter2;

    /**
     * A value of -1 means no saved position; onChapterLoadFinished uses these two only when both
     * are >= 0.
     */
    private int currentChapterIndex = -1;
    private int currentPageIndex = -1;

    private boolean checkPrevious;//是否需要检测前一页的情况
    private boolean checkNext;//是否需要检测后一页的情况

    boolean animating = false;
    /**
     * Every async callback checks this flag, so nothing is applied after release.
     */
    boolean released;//标记当前是否是被回收状态
    private Drawable startHandle;
    private Drawable endHandle;

    private Map<String, float[]> bitmapLoadingKeys;//正在加载的图片

    private int chapterKey = -1;

    private Queue<String> historyQueue = new LinkedList<>();

    /**
     * 页面只有一行，且该行所在页类型为10并带有标记
     */
    private boolean isSpecialPage(PageInfo page) {
        boolean special;
        // Only a page made of a single segment can qualify. The type and the mark are read from
        // that segment's TextPage.
        if (page != null && page.segments != null && page.segments.size() == 1) {
            TextPage textPage = page.segments.get(0).chapter.getPage(page.segments.get(0).pageIndex);
            special = textPage.getType() == 10 && textPage.isMarked();
        } else {
            special = false;
        }
        return special;
    }

    private boolean canDisplayPage(PageInfo page) {
        // A page with status -1000 is displayable only when it is the special single-line page.
        return page != null && (page.getStatus() != -1000 || isSpecialPage(page));
    }

    private boolean isContentPage(PageInfo page) {
        // This is false only when the status is -1000 and the page is special.
        return page != null && (page.getStatus() != -1000 || !isSpecialPage(page));
    }

    private boolean isFontBold() {
        return columnIndex == 1;
    }

    private int columnIndex = 0;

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
                lastPagePiece = currentHolder.page.getSegment(0);
                minTop = lastPagePiece.marginTop + lastPagePiece.marginBottom;
            }

            // At a chapter head the backward step is refused with setSize(-1), unless the first
            // line leaves room above topEdge for the start handle's height.
            if (destIndex == 0 && destPage.isChapterHead() && index <= 0
                    && (index != 0 || !(pieces.get(index).marginTop + pieces.get(index).marginBottom - startHandle.getIntrinsicHeight() < topEdge))) {
                utils.setSize(-1);
            } else if (y < minTop) {
                utils.singleLine = true;
                utils.forward = false;
                if (index > 0) {
                    lastPagePiece = pieces.get(index - 1);
                } else if (destIndex == -1 && index == -1 || destIndex == 0) {
                    lastPagePiece = currentPage.page.getLastSegment();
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
                minBottom = currentHolder.page.getLastSegment().marginTop;
            }

            // This is the forward counterpart: setSize(1) is set and the method stops when the
            // last line has no room below it for the end handle.
            if (destIndex == 0 && destPage.hasContent() && index >= markCount - 1 && (index != markCount - 1 || !(pieces.get(index).marginTop + endHandle.getIntrinsicHeight() > bottomEdge))) {
                utils.setSize(1);
                return;
            }

            if (y > minBottom) {
                utils.singleLine = true;
                utils.forward = true;
                if (index < markCount - 1) {
                    lastPagePiece = pieces.get(index + 1);
                } else if (destIndex == -1) {
                    lastPagePiece = currentHolder.page.getSegment(0);
                } else if (destIndex != 0 && (destIndex != 1 || index != -1)) {
                    utils.singleLine = false;
                } else {
                    lastPagePiece = nextPage.page.getSegment(0);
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
                destPage = currentPage.page;
                break;
            case 0:
                destPage = currentHolder.page;
                break;
            case 1:
                destPage = nextPage.page;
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
            allRows.addAll(currentPage.page.getSegmentList());
            int count1 = allRows.size();
            allRows.addAll(currentHolder.page.getSegmentList());
            int count2 = allRows.size() - count1;
            allRows.addAll(nextPage.page.getSegmentList());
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
        if (columnCount() == 1) {
            if (direction == -1) {
                markList = nextPage.page.getSegmentList();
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
                markList = currentPage.page.getSegmentList();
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
                    allRows.addAll(currentPage.page.getSegmentList());
                    allRows.addAll(currentHolder.page.getSegmentList());
                    i = allRows.size() - 1;
                } else {
                    allRows.addAll(currentHolder.page.getSegmentList());
                    allRows.addAll(nextPage.page.getSegmentList());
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
    public PointF getPageBounds() {
        PointF bounds;
        // This is null until the current page is loaded. The bounds run from the first segment's
        // start to the last segment's end.
        if (currentHolder != null && currentHolder.isLoaded()) {
            float start = getCharPosition(currentHolder.page.getFirstSegment().pageIndex, currentHolder.page.getFirstSegment().startIndex);
            float end = getCharPosition(currentHolder.page.getLastSegment().pageIndex, currentHolder.page.getLastSegment().endIndex);
            bounds = new PointF(start, end);
        } else {
            bounds = null;
        }
        return bounds;
    }

    private static class Anchor {
        /**
         * An index of -1 means no anchor was found, and callers check index > -1 before using
         * count and cacheKey.
         */
        private int index = -1;
        private int count = 0;
        private String cacheKey = "";
    }

    class ChapterLoadListener implements ChapterCallback {
        ProgressListener listener;

        public ChapterLoadListener(String id, ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadStatus(String innerId, int status) {
            // Nothing reaches the listener after release. The status argument is not forwarded;
            // the listener always gets 15 and true.
            if (!PageRenderer.this.released && this.listener != null) {
                listener.onResult(innerId, 15, true);
            }
        }

        @Override
        public void onContentLoaded(String innerId, Chapter chapter) {
            if (!PageRenderer.this.released && chapter != null) {
                new ChapterParseTask(this, innerId).execute(new Chapter[]{chapter});
            }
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
            return loadChapterInBackground(params);
        }

        protected Chapter loadChapterInBackground(Void... params) {
            Chapter page = null;
            try {
                Annotation3 chapter = chapterIndex2.findChapterById(loadingChapterId);
                page = this.chapter;
                // A one-page chapter with error -1000 whose first element has a tag type from 6 to
                // 11 is re-marked as -1002.
                if (page.getPageCount() == 1 && page.getErrorCode() == -1000) {
                    byte type = page.getPage(0).getElement(styleIndex).getTagType();
                    if (type == 6
                            || type == 7
                            || type == 8
                            || type == 9
                            || type == 10
                            || type == 11) {
                        page.setErrorCode(-1002);
                    }
                }
                page.setTitle(loadingChapterId);
                page.setIndex(chapter.tagType);

                prepareChapter(page);
                updateChapterMarks(page);
                addDecorations(page);
            } catch (Exception e) {
                ReaderLog.error("NEBookPageFactory", "load chapter = " + loadingChapterId + " error:" + e.getMessage());
                page = null;
            }
            return page;
        }

        @Override
        protected void onPostExecute(Chapter chapter) {
            onChapterLoadFinished(chapter);
        }

        protected void onChapterLoadFinished(Chapter page) {
            if (!PageRenderer.this.released) {
                ChapterLoadTask matcher = chapterPages.get(loadingChapterId);
                // Only the task still registered for this chapter id may apply its result. A
                // result from a task that was replaced in chapterPages is cleared instead of
                // shown.
                if (matcher == this) {
                    if (page != null && page.isValid()) {
                        cachePage(page);
                    }
                    chapterPages.remove(loadingChapterId);
                    String pageTitle = getChapterTitle();
                    boolean pageMatch = page != null && page.isValid() && loadingChapterId != null;
                    boolean sync = columnIndex == 0;
                    boolean optimized = sync ? (pageMatch && pageTitle != null && pageTitle.equals(loadingChapterId)) : (pageMatch && loadingChapterId.equals(pageTitle));
                    if (optimized) {
                        boolean refreshView = false;
                        Chapter refreshPage = page;
                        int refreshIndex;
                        int count;
                        if (sync) {
                            refreshIndex = currentHolder.page.getFirstSegment().pageIndex;
                            count = currentHolder.page.getFirstSegment().startIndex;
                        } else {
                            PageInfo holderPage = currentHolder.page;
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
                            Anchor anchor = findAnchor(loadingChapterId, page);
                            if (anchor.index > -1) {
                                refreshIndex = anchor.index;
                                count = anchor.count;
                                refreshPage = getCachedPage(anchor.cacheKey);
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
                                showPage(refreshPage, refreshIndex, count, false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            loadListener.onRefresh();
                        }
                    } else if (pageMatch) {
                        if (currentPage.page.getChapter() != null && loadingChapterId.equals(currentPage.page.getChapter().getTitle()) && currentHolder.page.isChapterHead()) {
                            // When the holder is a chapter head and the finished chapter is the
                            // one on the previous page, that page is overwritten with the
                            // chapter's last mark.
                            currentPage.page.copyFrom((PageInfo) page.getMarks().get(page.getMarkCount() - 1));
                        }
                        Anchor anchor = findAnchor(loadingChapterId, page);
                        if (anchor.index > -1) {
                            try {
                                showPage(getCachedPage(anchor.cacheKey), anchor.index, anchor.count, false);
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
                        result = imageLoader.getBitmap(bitmapKey);

                    } else {
                        result = imageLoader.renderText(bitmapKey, targetWidth, targetHeight);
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
                        String rightPageTitle = currentHolder.page.getChapter().getTitle();
                        String subPageTitle = getChapterTitleAt(nextPage.getLeftIndex());
                        PageInfo matchedPage = null;
                        if (pageKey.equals(rightPageTitle)) {
                            matchedPage = currentHolder.page;
                        } else if (pageKey.equals(leftPageTitle)) {
                            matchedPage = currentPage.page;
                        } else if (pageKey.equals(subPageTitle)) {
                            matchedPage = nextPage.page;
                        }
                        if (matchedPage != null) {
                            if (matchedPage.offset == chapterOffset) {
                                loadListener.onRefresh();
                            } else if (scrollOffset >= 0) {
                                if (nextPage.page.offset == chapterOffset) {
                                    loadListener.onRefresh();
                                }
                            } else if (scrollOffset < 0) {
                                if (currentPage.page.offset == chapterOffset) {
                                    loadListener.onRefresh();
                                }
                            }
                        }
                    } else {
                        String pageTitle = currentHolder.page.getChapter().getTitle();
                        int pageOffset = currentHolder.page.offset;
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

    class PagePosition {
        int chapterIndex;
        int pageIndex;
        int charIndex;
    }

    class LayoutItem {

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
            applyPageSwitch(aVoid);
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
                        setChapterPage(targetChapterId, pageIndex);
                        loadListener.onRefresh();
                    } else if (columnIndex == 1) {
                        String pageTitle = getChapterTitleAt(currentPage.getLeftIndex());
                        String nextTitle = getChapterTitleAt(nextPage.getLeftIndex());
                        if (targetChapterId.equals(pageTitle)) {
                            applyTextStyle(targetChapterId, pageIndex, -1);
                            loadListener.onRefresh();
                        } else if (targetChapterId.equals(nextTitle)) {
                            applyTextStyle(targetChapterId, pageIndex, 1);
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

    class Range {
        int start;
        int end;
    }

}
