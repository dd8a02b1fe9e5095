package com.netease.commonreader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.ParagraphSource;
import com.netease.commonreader.ProgressListener;
import com.netease.commonreader.cache.DownloadTracker;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.Annotation3;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.ReaderStyle;
import com.netease.commonreader.layout.ReadingState;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.log.ReaderLog;
import java.util.HashMap;
import java.util.List;

public class PageRenderer implements PageView {

    boolean autoIndent = true;
    private float indent, indentWidth, maxLineBottom;
    private float padding2, horizontalMarginStart, footerHeight;
    private float contentWidth, contentHeight;
    private int viewWidth, viewHeight;

    private Paint titlePaint, bodyPaint, footerPaint, textPaint, backgroundPaint, dividerPaint, cursorPaint;
    boolean canGoNext = true;
    boolean animating = false;

    private Drawable startHandle, endHandle;


    class ChapterLoadListener implements ChapterCallback {
        ProgressListener pageCallback;

        public ChapterLoadListener(String s, ProgressListener listener) {
            pageCallback = listener;
        }

        @Override
        public void onContentLoaded(String s, Chapter data) {
            if (released) {
                //已经释放啦，忽略
                return;
            }
            if (data != null) {
                // Null content is ignored, so pageCallback hears nothing for it here.
                ChapterLoadTask chapterLoadTask = new ChapterLoadTask(this, s);
                chapterLoadTask.execute(new Chapter[]{data});
            }
        }

        @Override
        public void onLoadStatus(String s, int i) {
            if (released) {
                //已经释放啦，忽略
                return;
            }
            if (pageCallback != null)
                pageCallback.onResult(s, 15, true);
        }
    }

    private static class Anchor {
        private int index = -1;
        private int count = 0;
        private String chapterKey = "";
    }

    class Range {
        int start, end;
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
                float v = 1.0f * origin.getHeight() / finalHeight;
                if (scale > v) {
                    scale = v;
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
    public int[] getCharOffsets(String s, float v, Chapter chapterModel) {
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
        // Example: 200 characters at v = 0.5 gives 100, then 99.
        int charOffset = (int) (count * v + 0.5f);
        if (charOffset > 0) {
            charOffset -= 1;
        }
        boolean result = seekSegment(chapterModel, charOffset);
        // Returns null when seekSegment reports failure. Otherwise returns pageIndex2 and
        // chapterCursor.
        return result ? new int[]{this.pageIndex2, this.chapterCursor} : null;
    }

    @Override
    public void loadChapter(String s, ProgressListener listener) {
        Annotation3 index = chapterIndex2.findChapterById(s);
        if (index != null) {
            // With no textLoader the request is dropped and the listener is never called. Only an
            // unknown chapter id reports false.
            if (textLoader != null)
                textLoader.loadChapter(index.chapterId, new ChapterLoadListener(s, listener));
        } else {
            if (listener != null)
                listener.onResult(s, 0, false);
        }
    }

    @Override
    public void setPageCallback2(DownloadTracker downloadTracker) {
        this.pageCallback2 = downloadTracker;
    }

    @Override
    public List<ReadingState> getParagraphList() {
        return textLoader != null ? textLoader.getParagraphs(fontCache) : null;
    }

    @Override
    public void setShadow(float v, float v1, float v2) {
        if (getColumnIndex() == 0) {
            if (currentHolder.left.hasContent()) {
                List<TextLine> segmentList = currentHolder.left.getSegmentList();
                for (int i = 0; i < segmentList.size(); i++) {
                    TextLine textLine = segmentList.get(i);
                    if (textLine.pageIndex == chapterKey) {
                        textLine.marginLeft += v;
                    }
                }
            }
        } else {
            shiftLinesHorizontally(v, v1, v2);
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
            float drawnBottom = drawPage(canvas, page, 0, horizontalMarginStart, contentWidth, pair, dayMode, neighborGap, drawExtras) + (-offset - neighborGap);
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
            float drawnHeight = drawPage(canvas, page, 0, horizontalMarginStart, contentWidth, pair, dayMode, 0.0F, drawExtras);
            float gap;
            if (!page.endsAtEnd() && !isSingleSpecialPage(page)) {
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

    private int chapterKey = -1;
    private int highlightColor;

    private int historyIndex;

    private int columnCount;

    private int pageColor;

    private PagePair currentPage, nextPage, currentHolder;
    //当前页绘制时的偏移量
    private float scrollOffset;

    private int columnIndex = 0;

    int pageIndex2;
    int chapterCursor;

    ChapterState currentChapter2;

    HashMap<String, String> chapterTitles = new HashMap<>();
    private ChapterNavigator chapterIndex2;

    private float extraSpacing;
    private float prevPageOffset;
    private float lastOffset;
    private DownloadTracker pageCallback2;
    private Annotation2 bookModel;
    private String pageTitle;
    private boolean loading;
    ReaderStyle fontCache;
    private LruCache<String, Bitmap> bitmapCache;
    ParagraphSource textLoader;

    @Override
    public void setPageTextColor(int index) {
        // Setting the same index again does nothing, so it never resets the scroll position. A
        // change clears scroll and history, and flips vertical layout only for index 1.
        if (columnIndex != index) {
            columnIndex = index;
            scrollOffset = 0;
            clearHistory();
            fontCache.setFlipVertical(index == 1);
            onAttach();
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
            if (this.hasNextPage()) {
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
                this.isFullScreen();

                float lastOffset;
                lastOffset = this.offsetForPage(this.currentPage.left, this.lastOffset - (float) dy, this.isStartablePage(this.currentHolder.left));
                this.scrollOffset = lastOffset;
                result = 2;
                this.alignLinesToEdge(1);
                this.maxLineBottom = 0.0F;
            }
        } else if (dy < 0.0F) {
            if (this.isFlipEnabled()) {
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
                this.hasContent();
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
        boolean startPage = this.isStartablePage(this.nextPage.left);
        float oldOffset = Math.abs(this.scrollOffset);
        float topPad = this.indentWidth + oldOffset;
        boolean startOldPage = this.isStartablePage(this.currentHolder.left);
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
                boolean currentStartable = this.isStartablePage(this.currentHolder.left);
                boolean targetStartable = this.isStartablePage(target);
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
                boolean drawing = this.hasDrawing(target);
                canvas.clipRect(this.getLeftEdge(drawing), clipTop, this.getRightEdge(drawing), clipBottom);
                int direction = targetBelow ? -1 : 1;
                List<TextLine> lines = target.getSegmentList();
                this.positionItems(lines, 0, lines.size(), (int) pageTop);
                this.drawLineBackgrounds(canvas, lines, currentColor);
                this.drawLineDecorations(canvas, lines, currentColor, rightEdge, leftEdge);
                this.drawPageOverlay(canvas, target, currentColor);
                float drawnHeight = this.drawVisibleLines(canvas, lines, target.offset, leftEdge, rightEdge, dayMode, lineTop, scrollY, (int) pageTop, direction);
                // Only a neighbour above reports a pad: the part of the scrolled distance its
                // lines did not cover, clamped at 0. A page that ends its chapter, or a single
                // special page, reports 0.
                if (targetBelow) {
                    if (!target.endsAtEnd() && !this.isSingleSpecialPage(target)) {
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
                this.drawBackground2(canvas);
            } else {
                boolean topMargin = this.isNormalPage(this.currentHolder.left);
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
            if (this.isStartablePage(pageInfo)) {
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
            float height2;
            // A startable page measures the full view height, and a page that ends its chapter
            // measures contentHeight. A null line list measures 0.
            if (this.isStartablePage(pageInfo)) {
                height2 = (float)this.viewHeight;
                result = height2;
            } else if (pageInfo.endsAtEnd()) {
                height2 = this.contentHeight;
                result = height2;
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
    public void invalidateAll() {
        PageInfo prevPage = null, nextPage = null;
        Chapter first = currentHolder.left.getFirstParagraph();
        // At the start of a chapter, the previous page is the last mark of the previous chapter,
        // used only when that chapter is ready and has marks. Inside a chapter, offset is assumed
        // to be at least 1.
        if (currentHolder.left.startsAtBegin()) {
            Annotation3 curChapter = chapterIndex2.getPreviousChapter(first.getIndex());
            Chapter prevChapter = this.resolveChapter(curChapter, false);
            if (prevChapter != null && prevChapter.isReady() && prevChapter.getMarkCount() >= 1) {
                prevPage = (PageInfo) prevChapter.getMarks().get(prevChapter.getMarkCount() - 1);
            }
        } else {
            prevPage = (PageInfo) first.getMarks().get(currentHolder.left.offset - 1);
        }

        Chapter last = currentHolder.left.getLastParagraph();
        if (currentHolder.left.endsAtEnd()) {
            Annotation3 curChapter = chapterIndex2.getNextChapter(last.getIndex());
            Chapter nextChapter = this.resolveChapter(curChapter, false);
            if (nextChapter != null && nextChapter.isReady()) {
                nextPage = (PageInfo) nextChapter.getMarks().get(0);
            }
        } else if (currentHolder.left.offset + 1 < last.getMarkCount()) {
            nextPage = (PageInfo) last.getMarks().get(currentHolder.left.offset + 1);
        }

        if (prevPage != null) {
            for (TextLine line : prevPage.getSegmentList()) {
                TextPage textPage = line.chapter.getPage(line.pageIndex);
                if (textPage.getType() == 10 && !textPage.isUnderlined()) {
                    Bitmap bitmap = bitmapCache.get(textPage.getRawText());
                    if (bitmap == null) {
                        // The image is requested at the line box size minus padding2 on each side.
                        // Only type 10 pages that are not underlined and are missing from
                        // bitmapCache are requested.
                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(textPage.getRawText(), false, line.marginRight - padding2 * 2.0f, line.marginBottom - padding2 * 2.0f, line.chapter.getTitle(), prevPage.offset);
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
                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(textPage.getRawText(), false, line.marginRight - padding2 * 2.0f, line.marginBottom - padding2 * 2.0f, line.chapter.getTitle(), nextPage.offset);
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
                if (!(y < indentWidth + contentHeight)) {//下一页，Y坐标在绘制区域外
                    inContent = false;
                }
                break;
            default:
                break;
        }

        // A single special page counts anywhere in its region. Other pages count only when y falls
        // inside their content band, and everything else returns -2.
        return target != null && ((this.isSingleSpecialPage(target) || inContent)) ? locationType : -2;
    }

    private boolean hasPrevPage2() {
        Annotation3 curChapter;
        Chapter prevChapter;
        Chapter first = currentHolder.left.getFirstParagraph();
        if (this.currentHolder.left.startsAtBegin()) {
            curChapter = chapterIndex2.getPreviousChapter(first.getIndex());
            prevChapter = this.resolveChapter(curChapter, false);
            if (prevChapter == null || prevChapter.getMarkCount() < 1) {
                return false;
            }

            // currentPage receives the preceding page. On false, neither holder is changed.
            currentPage.left.copyFrom((PageInfo) prevChapter.getMarks().get(prevChapter.getMarkCount() - 1));
        } else {
            currentPage.left.copyFrom((PageInfo) first.getMarks().get(this.currentHolder.left.offset - 1));
        }

        return true;
    }

    private boolean hasNextPage2() {
        Annotation3 curChapter;
        Chapter currentChapter;
        Chapter last = this.currentHolder.left.getLastParagraph();
        if (this.currentHolder.left.endsAtEnd()) {
            curChapter = chapterIndex2.getNextChapter(last.getIndex());
            currentChapter = this.resolveChapter(curChapter, false);
            if (currentChapter == null) {
                return false;
            }

            // nextPage receives the following page, or on false it is left as it was.
            nextPage.left.copyFrom((PageInfo) currentChapter.getMarks().get(0));
        } else {
            if (this.currentHolder.left.offset + 1 >= last.getMarkCount()) {
                return false;
            }

            nextPage.left.copyFrom((PageInfo) last.getMarks().get(this.currentHolder.left.offset + 1));
        }

        return true;
    }

    private float calcScrollOffset(float v, float v2, float v3) {
        float y;
        if (v > 0) {
            // Places the neighbour a full view away, pulled in by the offset and pads. Example:
            // viewHeight 1000 and v = 300 give 700, and v = -300 gives -700.
            y = viewHeight - v - v3 - v2;
        } else {
            y = -viewHeight - v + v3 + v2;
        }

        return y;
    }
}
