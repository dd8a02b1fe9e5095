package com.netease.commonreader.page;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.LayoutConfig;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import java.util.List;

/**
 * Serves touch handling for text selection and note icons on the page pair held in currentHolder,
 * currentPage and nextPage. The field selectionMode is -1 before any selection, 0 for a fresh
 * selection with both handles shown, and 1 when an existing annotation is picked, which makes
 * handleDrag ignore moves.
 */
public class PageRenderer implements PageView {
    private int selectionMode = -1;
    private int dragState = 0;
    private Paint footerPaint;
    private float horizontalMarginStart;
    private float contentWidth;
    private float contentHeight;
    private float footerHeight;
    private float indentWidth;
    private float hyphenWidth;
    private float lineSpacing;
    private List<RectF> highlightRects;
    boolean autoIndent = true;
    boolean canGoNext = true;
    private Drawable startHandle;
    private Drawable endHandle;
    private float scrollOffset;
    private float lastX;
    private float lastY;
    boolean animating = false;
    private int columnIndex = 0;
    private Paint cursorPaint;
    private PagePosition cursorPosition;
    int pageIndex2;
    int chapterCursor;
    private boolean styleIndex;
    private PagePair currentHolder;
    private PagePair currentPage;
    private PagePair nextPage;
    private Annotation2 activeSelection;
    private Drawable highlightDrawable;
    private Annotation2 bookModel;
    private boolean checkPrevious;
    private boolean checkNext;
    /**
     * start holds a char index and end an element cursor; getWordIndexAt copies them into
     * startOffset/startIndex or endOffset/endIndex.
     */
    class Range {
        int start;
        int end;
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
                    bounds.top = (int) (rectf.bottom + 2 - highlightDrawable.getIntrinsicHeight() / 2);
                    bounds.right = (int) (rectf.right + highlightDrawable.getIntrinsicWidth());
                    bounds.bottom = (int) (rectf.bottom + 2 + highlightDrawable.getIntrinsicHeight() / 2);
                }
            }
        }
        return bounds;
    }

    // 返回 2 表示点中已有划线, 3 表示点中划线的批注图标
    @Override
    public int getLineAt(float x, float y) {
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
                    hitRect.set(lineRect.right - highlightDrawable.getIntrinsicWidth() * 3 / 2, lineRect.bottom - highlightDrawable.getIntrinsicHeight() * 3 / 2, lineRect.right + highlightDrawable.getIntrinsicWidth() * 2, lineRect.bottom + highlightDrawable.getIntrinsicHeight() * 2);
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
    public int getWordIndexAt(float x, float y) {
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
                            (float) line.marginTop + endHandle.getIntrinsicHeight() + 1);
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
    public void setScrollOffset(float offsetX, float offsetY, LayoutConfig param) {
        lastX = offsetX;
        lastY = offsetY;
        handleDrag(offsetX, offsetY, param);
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
                int pi = line.pageIndex;  // 正文位置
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
                                (chapterIndex == activeSelection.endPage && pi < activeSelection.endLine) ||
                                (chapterIndex == activeSelection.endPage && pi == activeSelection.endLine && charIndex <= activeSelection.endOffset)) {
                            activeSelection.chapterId = line.chapter.getTitle();
                            activeSelection.startPage = chapterIndex;
                            activeSelection.startLine = pi;
                            activeSelection.startOffset = charIndex;
                            activeSelection.startIndex = cursor;
                        }
                    } else if (checkNext) {
                        // A new end is accepted only if it is not before the current start, by the
                        // same ordering.
                        if (chapterIndex > activeSelection.startPage ||
                                (chapterIndex == activeSelection.startPage && pi > activeSelection.startLine)
                                || (chapterIndex == activeSelection.startPage && pi == activeSelection.startLine && charIndex >= activeSelection.startOffset)) {
                            activeSelection.sectionId = line.chapter.getTitle();
                            activeSelection.endPage = chapterIndex;
                            activeSelection.endLine = pi;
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

}
