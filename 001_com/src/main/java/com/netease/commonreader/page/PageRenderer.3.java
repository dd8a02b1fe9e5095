package com.netease.commonreader.page;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.hyphen.BreakMask;
import com.netease.commonreader.hyphen.Hyphenator;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextLine2;
import com.netease.commonreader.layout.TextPage;
import java.util.Vector;

/**
 * Lays out a paragraph's elements into TextLine segments: one pass measures the elements and
 * groups those that must stay together, a second fills the groups into lines, splits English words
 * at hyphenation points, spreads leftover width and makes room for a floated label.
 */
public class PageRenderer implements PageView {

    class Range {
        int start;
        int end;
    }

    private boolean styleIndex;

    private float contentWidth, contentHeight;
    private float lineSpacing;

    private float lineHeight;
    private float columnGap;

    private TextRenderer imageLoader;
    private int maxPages = 100;

    private Bitmap bitmap;

    boolean autoIndent = true;
    private float indent;
    private float indentWidth;
    private float hyphenWidth;

    boolean canGoNext = true;
    boolean animating = false;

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
        if (chapter.getMarker() != -1000 || textAlignCode == 1 || textAlignCode == 4) {
            indent = 0;
        }

        // a floated label takes room beside the first lines
        if ((label = page.getLabel()) != null) {
            CssStyle labelStyle = page.getStyle(styleIndex);
            floatMode = labelStyle.getFloatMode();

            float labelWidthPercent = labelStyle.getWidthPercent();
            float[] labelTextSize = imageLoader.measureText(label);
            // The width share is taken of the whole contentWidth, not of the paragraph's
            // contentWidth2.
            floatWidth = contentWidth * labelWidthPercent;

            floatSpace = floatWidth + labelStyle.getMarginRightValue() + labelStyle.getMarginLeftValue() + labelStyle.getBorderLeftWidth() + labelStyle.getBorderRightWidth();
            // labelHeight keeps the label's aspect ratio at floatWidth. Example: text measured 200
            // by 50 with floatWidth 100 gives 25, plus vertical margins and borders.
            labelHeight = labelTextSize[1] * floatWidth / labelTextSize[0] + labelStyle.getMarginTopValue() + labelStyle.getMarginBottomValue() + labelStyle.getBorderTopWidth() + labelStyle.getBorderBottomWidth();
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
        Paint p = new Paint();

        float textSize = p.getTextSize();
        float[] lineSize;

        Vector<TextLine2> lines = new Vector<TextLine2>();
        TextLine2 currentLine = null;

        int elements = page.getElementCount();

        // The first line starts with the indent already counted as used width.
        float currentLineWidth = indent;
        float maxAscent = 0;
        float maxDescent = 0;

        Paint.FontMetrics fm;
        float[] bitmapSize = new float[2];

        // bitmap must be set before layout; its size is read even when no comment element follows.
        bitmapSize[0] = bitmap.getWidth();
        bitmapSize[1] = bitmap.getHeight();

        // measure every element and group the elements that must not be broken apart
        for (int i = 0; i < elements; i++) {
            element = page.getElement(i);

            element.baseline = 0;
            element.wrapAfter = false;

            float descent = 0;
            float elementHeight = 0;

            if (element.isTextType()) {
                Paint p0 = getCachedPaint(element.getStyle(styleIndex), element.isEnglish());
                String elementText = String.valueOf(element.character);
                element.width = p0.measureText(elementText);
                // Punctuation measuring under 2 with the element's paint is measured again with a
                // plain Paint at the same text size, keeping the larger width; the size is set
                // only when it changes.
                if (element.width < 2 && (element.type == TextElement.ElementType.PUNCTUATION || element.type == TextElement.ElementType.LEFT_PUNCTUATION)) {
                    float newTextSize = p0.getTextSize();
                    if (textSize != newTextSize) {
                        textSize = newTextSize;
                        p.setTextSize(textSize);
                    }
                    element.width = Math.max(element.width, p.measureText(elementText));
                }

                fm = p0.getFontMetrics();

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
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.ENGLISH;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.LEFT_PUNCTUATION) {
                    currentLine.charType = TextLine2.LineCharType.ENGLISH;
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType != TextLine2.LineCharType.ENGLISH) {
                    lines.add(currentLine);
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.ENGLISH;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else {
                    // A run wider than a line is cut into several groups; until a group has been
                    // closed, the indent is taken off the limit.
                    if (currentLine.totalWidth + element.width > (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth)) {
                        lines.add(currentLine);
                        currentLine = new TextLine2();
                        currentLine.charType = TextLine2.LineCharType.ENGLISH;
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
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.DIGIT;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.LEFT_PUNCTUATION) {
                    currentLine.charType = TextLine2.LineCharType.DIGIT;
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType != TextLine2.LineCharType.DIGIT) {
                    lines.add(currentLine);
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.DIGIT;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else {
                    if (currentLine.totalWidth + element.width > (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth)) {
                        lines.add(currentLine);
                        currentLine = new TextLine2();
                        currentLine.charType = TextLine2.LineCharType.DIGIT;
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
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.DIGIT && (element.character == '，' || element.character == ',' || element.character == '.') && i < elements - 1 && page.getElement(i + 1).isDigit() && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.DIGIT && (i == elements - 1 || (i < elements - 1 && !page.getElement(i + 1).isDigit())) && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.ENGLISH && (element.character == '’' || element.character == '.') && i < elements - 1 && page.getElement(i + 1).isEnglish() && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.ENGLISH && (i == elements - 1 || (i < elements - 1 && !page.getElement(i + 1).isEnglish())) && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.NORMAL && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else {
                    lines.add(currentLine);
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                }
            } else if (element.type == TextElement.ElementType.LEFT_PUNCTUATION) {
                // An opening mark always starts a new group.
                if (currentLine == null) {
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.LEFT_PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else {
                    lines.add(currentLine);
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.LEFT_PUNCTUATION;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                }
            } else {
                if (currentLine == null) {
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.NORMAL;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.ENGLISH && (element.character == '\'' || element.character == '-') && i < elements - 1 && page.getElement(i + 1).isEnglish() && (currentLine.totalWidth + element.width <= (lines.size() == 0 ? maxContentWidth - indent : maxContentWidth))) {
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else if (currentLine.charType == TextLine2.LineCharType.LEFT_PUNCTUATION) {
                    currentLine.charType = TextLine2.LineCharType.NORMAL;
                    currentLine.addElement(element, i);
                    if (descent > currentLine.baseline) currentLine.baseline = descent;
                    if (elementHeight > currentLine.lineHeight) currentLine.lineHeight = elementHeight;
                } else {
                    lines.add(currentLine);
                    currentLine = new TextLine2();
                    currentLine.charType = TextLine2.LineCharType.NORMAL;
                    currentLine.addElement(element, i);
                    currentLine.baseline = descent;
                    currentLine.lineHeight = elementHeight;
                }
            }
        }

        if (currentLine != null) lines.add(currentLine);

        TextLine segment;
        int startIndex = 0;
        TextLine2 line;
        int lines2 = lines.size();
        int numberOfSpaces = 0;

        boolean styleBold = isFontBold();
        boolean atBeginningOfChapter = chapter.getMarker() == -1000;

        int j;

        // fill the groups into lines of the available width
        for (int k = 0; k < lines2; k++) {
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
                if (line.charType == TextLine2.LineCharType.PUNCTUATION) {
                    boolean split = false;
                    float remainingWidth = currentLineWidth;

                    int count = 0;
                    // verify in case the previous lines are also punctuation
                    float w = 0;
                    // Look back over at most three earlier groups for one that is not punctuation,
                    // so that a punctuation mark does not open a line; the mark and the groups
                    // before it move down together.
                    for (j = k - 1; j >= 0 && count < 3; j--) {
                        TextLine2 line3 = lines.get(j);
                        w += line3.totalWidth;

                        if (line3.charType != TextLine2.LineCharType.PUNCTUATION) {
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
                } else if (line.charType == TextLine2.LineCharType.ENGLISH) {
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
                            TextLine2 head = new TextLine2();
                            head.charType = TextLine2.LineCharType.ENGLISH;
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

                            TextLine2 tail = new TextLine2();
                            tail.charType = TextLine2.LineCharType.ENGLISH;
                            for (int m = break0; m < (line.endIndex - line.startIndex + 1); m++) {
                                element = page.getElement(line.startIndex + m);
                                tail.addElement(element, line.startIndex + m);
                                if (element.offsetX > tail.baseline) tail.baseline = element.offsetX;
                                if (element.height > tail.lineHeight) tail.lineHeight = element.height;
                            }

                            // Group k is replaced by head and tail and lines2 grows by one; k
                            // stays, so the line below ends at the head and the tail is the next
                            // group laid out.
                            lines.remove(k);
                            lines.add(k, head);
                            lines.add(k + 1, tail);
                            currentLineWidth = wordWidth;
                            lines2++;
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
                                TextLine2 head = new TextLine2();
                                head.charType = TextLine2.LineCharType.ENGLISH;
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

                                TextLine2 tail = new TextLine2();
                                tail.charType = TextLine2.LineCharType.ENGLISH;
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
                                lines2++;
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
                        if (page.lineIndex > 0) {
                            TextPage prevPage = chapter.getPage(page.lineIndex - 1);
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
            segment.topBorder += segment.topBorder + (labelHeight - ignoreLinesHeight);
        }

        // The page receives the label's horizontal space, its height and the height covered beside
        // it.
        page.setMargins(floatSpace, labelHeight, ignoreLinesHeight);
    }
}
