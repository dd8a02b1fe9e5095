/*
 * Describes one laid-out line: the range of element indices it covers on a chapter page, its
 * margins, content size, spacing, borders and padding. The constructor clamps a negative page
 * index to 0 and clears the padding flags, extraSpace, extraSpacing and type. setChapter then
 * copies the type of the page at pageIndex when that page exists. The width and height getters add
 * padding and border terms only when the matching padding flag is set, and otherwise return the
 * bare content size.
 */
package com.netease.commonreader.layout;

public class TextLine {
    // chapter内的页下标
    public int pageIndex;
    // 该行文字在所属page的起止下标
    public int startIndex;
    public int endIndex;

    public float marginLeft;
    public float marginTop;
    public float marginRight;
    public float marginBottom;
    public float contentWidth; // text width
    public float contentHeight; // line height
    public float lineSpacing;
    public float extraSpacing;

    public int lineCount;
    public byte type;
    public Chapter chapter;



    public float leftBorder;
    public float topBorder;
    public float rightBorder;
    public float bottomBorder;
    public float leftPadding;
    public float topPadding;
    public float rightPadding;
    public float bottomPadding;

    public boolean hasHorizontalPadding;
    public boolean hasVerticalPadding;

    public TextLine(int startIndex, int endIndex, int pageIndex, float marginLeft, float marginTop,
                    float marginRight, float marginBottom, float lineSpacing, float contentWidth, float contentHeight) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.pageIndex = pageIndex < 0 ? 0 : pageIndex;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.lineSpacing = lineSpacing;
        this.contentWidth = contentWidth; // text width
        this.contentHeight = contentHeight; // line height

        hasHorizontalPadding = false;
        hasVerticalPadding = false;
        extraSpace = 0;
        type = 0;

        this.extraSpacing = 0;
    }

    public void setHorizontalPadding(boolean hasp) {
        hasHorizontalPadding = hasp;
    }

    public void setVerticalPadding(boolean hasp) {
        hasVerticalPadding = hasp;
    }

    public float extraSpace;

    public void setChapter(Chapter chapter) {
        // When the chapter is null or has no page at pageIndex, type keeps its value, 0 from the
        // constructor unless set directly.
        this.chapter = chapter;
        if(chapter != null && chapter.getPage(pageIndex) != null){
            this.type = chapter.getPage(pageIndex).getType();
        }
    }

    public float getWidth() {
        // With horizontal padding the sum is leftBorder + leftPadding + rightPadding +
        // contentWidth, e.g. 2 + 4 + 4 + 100 = 110; rightBorder and extraSpacing are not added.
        if (hasHorizontalPadding)
            return leftBorder + rightPadding + leftPadding + contentWidth;
        else
            return contentWidth;
    }

    public float getHeight() {
        // With vertical padding, topBorder is added but bottomBorder is not.
        if (hasVerticalPadding) {
            return contentHeight + topPadding + bottomPadding + topBorder;
        } else {
            return contentHeight;
        }
    }
    public void setExtraSpacing(float spacing) {
        this.extraSpacing = spacing;
    }

    public float getWidthWithSpacing() {
        // Adds extraSpacing, leaves out leftBorder, and adds rightPadding only when it is
        // positive; content 100, left padding 4, right padding 0 and spacing 3 give 107.
        if (hasHorizontalPadding) {
            if (rightPadding > 0)
                return contentWidth + leftPadding + rightPadding + extraSpacing;
            else
                return contentWidth + leftPadding + extraSpacing;
        } else {
            return contentWidth;
        }
    }

    public float getHeightWithSpacing() {
        // Unlike getHeight, topBorder is not included here, and bottomPadding is added only when
        // positive.
        if (hasVerticalPadding) {
            if (bottomPadding > 0)
                return contentHeight + topPadding + bottomPadding;
            else
                return contentHeight + topPadding;
        } else {
            return contentHeight;
        }
    }
}
