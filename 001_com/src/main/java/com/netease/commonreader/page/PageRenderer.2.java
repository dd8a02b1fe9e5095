package com.netease.commonreader.page;

import android.graphics.Paint;
import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.page.LayoutItem;
import com.netease.commonreader.layout.TextPage;

// Lays out the lines and boxes of a chapter's pages.
public class PageRenderer implements PageView {
    boolean autoIndent = true;
    boolean canGoNext = true;
    boolean animating = false;
    private boolean styleIndex;
    private int viewWidth;
    private float contentWidth;
    private float contentHeight;
    private float contentLeft;
    private float padding;
    private float baseline;
    private float lineHeight;
    private float textSize;
    private float lineSpacing;

    class Range {
        int start;
        int end;
    }

    private void drawLines(Chapter chapter) {
        if (chapter.getKind() != -1002) {
            float contentWidth = this.contentWidth;
            // An empty chapter gets one page holding a single space, so the loop always lays out
            // at least one page.
            if (chapter.getPageCount() <= 0) {
                TextPage page = new TextPage(null);
                page.addPlainText(" ", new CssStyle((byte) 0), new CssStyle((byte) 0));
                chapter.addPage(page);
            }
            // set while the previous element was an image
            boolean hasImage = false;
            for (int index = 0; index < chapter.getPageCount(); index++) {
                TextPage page2 = chapter.getPage(index);
                // Segments are cleared first so that running layout again on the same chapter does
                // not add a second set of items.
                page2.clearSegments();
                applyStyleDefaults(page2);
                switch (page2.getType()) {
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
                        if (page2.getElementCount() == -1) {
                            LayoutItem item = new LayoutItem(0, 0, index, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f);
                            item.setChapter(chapter);
                            page2.addSegment(item);
                        } else if (hasImage(page2.getPlainText()) && hasImage && chapter.getKind() == -1000) {
                            layoutParagraph(1, page2, chapter, index, contentWidth);
                        } else {
                            layoutParagraph(page2.getHighlightStyle(this.styleIndex).getTextAlign(), page2, chapter, index, contentWidth);
                        }
                        // Reset so that only the element directly after an image sees the flag.
                        hasImage = false;
                        break;
                    case 10: {
                        if (page2.getRawText() == null) {
                            LayoutItem item = new LayoutItem(0, 0, index, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f);
                            item.setChapter(chapter);
                            page2.addSegment(item);
                            hasImage = false;
                            break;
                        }
                        hasImage = true;
                        LayoutItem item;
                        if (page2.isUnderlined()) {
                            item = new LayoutItem(0, 0, 0, 0.0f, 0.0f, this.contentWidth, this.contentHeight,
                                    0.0f, 0.0f, 0.0f);
                        } else {
                            // The image is fitted inside the padding on both sides; width 300 with
                            // padding 10 leaves 280.
                            item = buildImageBlock(page2, contentWidth - 2.0f * this.padding,
                                    this.contentHeight - 2.0f * this.padding);
                        }
                        item.pageIndex = index;
                        item.setChapter(chapter);
                        page2.addSegment(item);
                        break;
                    }
                    case 21:
                        layoutLines(page2, chapter, index);
                        break;
                    case 39:
                        layoutBox(page2, chapter, contentWidth, index);
                        break;
                    case 41: {
                        Paint paint = new Paint();
                        paint.setTextSize(this.textSize);
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        // Ascent is negative, so the difference is the full glyph height; ascent
                        // -20 and descent 5 give 25.
                        float textHeight = fontMetrics.descent - fontMetrics.ascent;
                        LayoutItem item = new LayoutItem(0, 0, index, 0.0f, 0.0f, 0.0f, textHeight,
                                0.0f, 0.0f, 0.0f);
                        item.setChapter(chapter);
                        page2.addSegment(item);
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
            TextPage page3 = chapter.getPage(0);
            page3.clearSegments();
            layoutParagraph(1, page3, chapter, 0, width);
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

        LayoutItem item = new LayoutItem(0, 0, pageIndex, 0, 0, itemWidth, itemHeight, 0, 0, lineSpacing);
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
}
