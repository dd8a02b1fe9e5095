package com.netease.commonreader.page;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.layout.Annotation3;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.css.style.CssStyle;
import java.util.List;
import java.util.Map;

public class PageRenderer implements PageView {
    private float indentWidth;

    private float padding;
    private int backgroundColor;
    private int textColor;
    private Drawable highlightDrawable;
    private Bitmap backgroundBitmap;
    private int backgroundWidth;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();

    private LruCache<String, Bitmap> bitmapCache;
    private Map<String, float[]> bitmapLoadingKeys;
    private List<Rect> clickableRects;

    boolean autoIndent = true;

    private int viewWidth;
    private int viewHeight;
    private float horizontalMarginStart;
    private float bottomMargin;
    private float footerHeight;
    private float contentHeight;

    private ChapterNavigator chapterIndex2;

    private Paint titlePaint;
    private Paint bodyPaint;
    private Paint textPaint;
    private Paint footerPaint;
    private Paint boldPaint;

    private Paint dividerPaint;
    
    private TextRenderer imageLoader;

    private boolean loading;

    private int columnIndex = 0;

    boolean canGoNext = true;

    ChapterLoadTask currentChapter2;
    int chapterCursor;

    private Paint backgroundPaint2;
    private boolean styleIndex;
    private boolean debugDraw;
    private float scrollOffset;
    private float lastOffset;
    private float bodyOffset;

    boolean animating = false;

    class Range {
        int start;
        int end;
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
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // Centres the marker vertically in the line box. Example:
                                        // top 100, line height 40 and bitmap 20 give y 110.
                                        float drawY2 = lineMarginTop + (lineMarginBottom - bitmap.getHeight()) / 2f;
                                        canvas.drawBitmap(bitmap, characterX, drawY2, null);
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
                                    Paint textPaint = getCachedPaint(style, e.isEnglish());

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
                                    Bitmap sourceBitmap = imageLoader.getBitmap(imageTitle);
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
                                    Bitmap sourceBitmap = imageLoader.getBitmap(imageTitle);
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
        boolean startable = isStartablePage(node);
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
            if (isNormalPage(node)) {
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
                    offsetItems(smart, 0, smart.size(), tmpStart);
                } else {
                    layoutLines(smart);
                }
                drawLineLayers(canvas, smart, offsetY0);
                drawDecorations(canvas, smart, offsetY0, offsetY, offsetX);
                drawSelections(canvas, node, offsetY0);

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
                    float maxOffsetY = drawLinesInBounds(canvas, smart, node.offset,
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
                    drawLines(canvas, smart, node.offset, offsetX, offsetY, lastPage);
                    drawBorders(canvas, smart);
                }
                
                drawBackground2(canvas);
                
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
                    Annotation3 anno3 = chapterIndex2.getChapterAt(smartLine.chapter.getIndex());
                    if (anno3 != null) {
                        if (imageLoader.isInitialized()) {
                            String resolved = imageLoader.resolve(anno3.uri, smartLine.chapter, Integer.valueOf(smartLine.pageIndex));
                            label = resolved == null ? "" : resolved;
                        } else if (anno3.label != null) {
                            label = anno3.label;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // No footer on full-page illustrations
                if (!smartLine.chapter.getPage(smartLine.pageIndex).isUnderlined() && drawFooter) {
                    drawFooter(canvas, label, node, smartLine.chapter.getTotalPages(), pair);
                }
            }
        } else if (node.getFirstParagraphIndex() == -1002) {
            drawSpecialPage(canvas, node, offsetY0);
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

    private void drawBackground2(Canvas canvas) {
        // Draws the highlight over every clickable rectangle, in list order.
        int count = clickableRects.size();
        for (int i = 0; i < count; ++i) {
            Rect r = clickableRects.get(i);
            highlightDrawable.setBounds(r);
            highlightDrawable.draw(canvas);
        }
    }

    private void drawBox(Canvas canvas, float x, float y, float width, float height,
                         float padding) {
        // The paint is created once with the background colour; later changes to backgroundColor
        // do not reach it.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(backgroundColor);
        }
        // Four sides of the frame
        canvas.drawRect(x, y, x + width, y + padding, textPaint);
        canvas.drawRect(x, y + padding, x + padding, y + height - padding, textPaint);
        canvas.drawRect(x, y + height - padding, x + width, y + height, textPaint);
        canvas.drawRect(x + width - padding, y + padding, x + width, y + height
                - padding, textPaint);
    }
}
