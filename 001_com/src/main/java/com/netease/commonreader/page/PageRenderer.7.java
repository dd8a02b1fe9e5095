package com.netease.commonreader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.commonreader.PageDecorator;
import com.netease.commonreader.R;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.engine.paging.PageCounter;
import com.netease.commonreader.css.style.CssStyle;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面渲染器
 */
public class PageRenderer implements PageView
{
    private float contentLeft;
    private float extraSpacing;
    private float paddingBottom;
    private float paragraphSpacing;//段落间距
    private float footerTop;
    private float lineGap;
    private int highlightColor;
    private int selectionColor;
    private int activeHighlightColor;
    private float columnGap2;
    private Bitmap bitmap;
    private boolean styleIndex;
    private float hyphenWidth;
    private PageDecorator imageLoader;
    private PageCounter pageCallback2;
    private Annotation2 bookModel;
    ChapterState currentChapter2;
    private Paint textPaint;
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
    boolean autoIndent = true;
    boolean canGoNext = true;
    boolean animating = false;
    private int columnIndex = 0;
    private Context context;
    /** 页面容器 */
    private int viewWidth;
    private int viewHeight;
    /**文字区域限制**/
    private float horizontalMarginStart;
    private float bottomMargin;
    private float indentWidth;
    private float footerHeight;
    private float contentWidth;
    private Paint bodyPaint;
    private Paint footerPaint;
    private Annotation2 activeSelection;
    private Paint highlightPaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint backgroundPaint2;
    private boolean loading;
    private Drawable startHandle;
    private Drawable endHandle;
    //用于表示左右两个selection的高度
    private List<RectF> highlightRects;
    private Drawable highlightDrawable;
    /**
     * Cleared at the start of every drawAnnotations call, so it holds only the tap areas of the
     * page drawn last.
     */
    private List<Rect> clickableRects;
    private Drawable adMarkDrawable;

    class IntPair
    {
        int first;
        int second;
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
            TextPage p = line.chapter.getPage(line.pageIndex);
            if (line.marginBottom > 0)
            {
                x = contentLeft + line.marginLeft;
                // Here marginBottom is the line height. The line's bottom edge is the base, and
                // glyphs are drawn lineSpacing above it.
                baseLine = line.marginBottom + y;
                //处理容器类标签
                for (int i = 0; i < (line.endIndex - line.startIndex + 1); i++)
                {
                    TextElement element = p.getElement(line.startIndex + i);
                    if (element.isTextType())//兼容图片，非文本显示
                    {
                        Paint paint = getCachedPaint(element.getStyle(styleIndex), element.isEnglish());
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
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            float y_value = baseLine - line.marginBottom + (line.marginBottom - bitmap.getHeight()) / 2.0f;
                            canvas.drawBitmap(bitmap, x, y_value, null);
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
        // The index/total form is used only when pageCallback2 reports complete and returns a
        // positive index. Otherwise the text is a two-decimal percentage, e.g. 0.1234 gives
        // "12.34%".
        boolean showPercent = true;
        String progress = "";
        if (pageCallback2 != null && pageCallback2.isComplete())
        {
            int index = pageCallback2.getOffset(page.getFirstParagraph().getIndex(), page.offset + 1);
            if (index > 0)
            {
                progress = String.format("%d/%d", index, pageCallback2.getTotalPages());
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
        // imageLoader.drawParagraph draws the footer itself, including the title and the progress
        // text.
        imageLoader.drawParagraph(canvas, backgroundPaint, footerTop, viewWidth, viewHeight, horizontalMarginStart, bottomMargin, indentWidth, footerHeight, column, bookTitle, progress, page.startsAtBegin());
    }

    /**
     * 画页面上的标注，返回留待之后再画的标注
     */
    private List<Annotation2> drawAnnotations(Canvas canvas, PageInfo page, int column)
    {
        clickableRects.clear();
        List<Annotation2> deferred = new ArrayList<>();
        List<Annotation2> annotations = page.getAnnotations();
        if (annotations != null)
        {
            for (Annotation2 annotation : annotations)
            {
                // The active selection is skipped here, so it is drawn only once below, with the
                // selection settings.
                if (annotation != activeSelection && annotation.isHighlight())
                {
                    drawAnnotation(canvas, page, annotation, false, false, column);
                }
                // A deferred highlight is filled here and also returned, so the returned list can
                // hold annotations already drawn.
                if (annotation.isDeferred())
                {
                    deferred.add(annotation);
                }
            }
        }
        if (activeSelection != null)
        {
            if (activeSelection.isDeferred())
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
                    int iconX = (int) (viewWidth - bottomMargin / 2.0f - highlightDrawable.getIntrinsicWidth() / 2);
                    break;
                }
                case 1:
                {
                    if (isSelection && (!isFontBold() || startHandle.getBounds().isEmpty()))
                    {
                        highlightRects.clear();
                    }
                    startX = horizontalMarginStart;
                    int iconX = (int) (viewWidth / 2 - columnGap2 / 2.0f - highlightDrawable.getIntrinsicWidth() / 2);
                    break;
                }
                case 2:
                {
                    startX = viewWidth / 2 + columnGap2;
                    int iconX = (int) (viewWidth - bottomMargin / 2.0f - highlightDrawable.getIntrinsicHeight() / 2);
                    break;
                }
                default:
                    startX = 0.0f;
                    break;
            }
            List<TextLine> lines = page.getLines(annotation);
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
                        float right = left + line.lineWidth;
                        // The rect runs from marginTop + 1 to marginTop + marginBottom. For
                        // example, marginTop 100 and marginBottom 30 give 101 to 130.
                        float top = 1.0f + line.marginTop;
                        float bottom = line.marginBottom + top - 1.0f;
                        //标注从本行中间开始
                        if (annotation.startParagraph == line.pageIndex && annotation.startOffset > line.startIndex)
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
                        if (annotation.endParagraph == line.pageIndex && annotation.endOffset < line.endIndex)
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
                                && line.pageIndex == annotation.endParagraph && line.endIndex >= annotation.endOffset
                                && annotation.hasNote())
                        {
                            // The tap area starts at the right edge of the last covered line and
                            // is one highlight icon wide. Its top is bottom + lineGap/2 minus half
                            // the icon height; its bottom is bottom + 2 plus half the icon height.
                            Rect rect = new Rect((int) right, (int) (lineGap / 2.0f + bottom - highlightDrawable.getIntrinsicHeight() / 2),
                                    (int) (right + highlightDrawable.getIntrinsicWidth()),
                                    (int) (bottom + 2.0f + highlightDrawable.getIntrinsicHeight() / 2));
                            clickableRects.add(rect);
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
                            float rectRight = (line.lineWidth + rectLeft);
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
                            float rectRight = (line.lineWidth + rectLeft);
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

}
