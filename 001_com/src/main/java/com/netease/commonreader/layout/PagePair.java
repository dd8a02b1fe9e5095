/*
 * Groups a left and a right PageInfo, both created empty, and answers chapter title and index
 * queries from the left page, returning null or -1 when it has no segments.
 */
package com.netease.commonreader.layout;

/**
 * Pair of left and right pages
 */
public class PagePair
{
    public PageInfo left = new PageInfo();
    public PageInfo right = new PageInfo();

    public String getLeftText() {
        // The hasContent check avoids the null that getFirstParagraph would return for an empty
        // left page.
        return left.hasContent() ? left.getFirstParagraph().getTitle() : null;
    }

    public int getLeftIndex() {
        return left.hasContent() ? left.getFirstParagraph().getIndex() : -1;
    }

    public int getRightIndex() {
        return left.hasContent() ? left.getLastParagraph().getIndex() : -1;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        if (object != null && object instanceof PagePair)
        {
            PagePair pair = (PagePair)object;
            // Pairs are equal when both sides are equal under PageInfo.equals, which compares
            // first and last lines or treats two empty pages as equal.
            result = (this == pair || left.equals(pair.left) && right.equals(pair.right));
        }
        return result;
    }

    public void clearPages()
    {
        left.clear();
        right.clear();
    }

    public boolean hasLeftPage()
    {
        return left.hasContent();
    }

    public boolean isLeftAtStart()
    {
        // An empty left page counts as being at the start.
        return !left.hasContent() || left.startsAtBegin();
    }

    @Override
    public String toString()
    {
        // Each side prints its content or an empty message, separated by a newline.
        String result = left.hasContent() ? "Left: " + left.toString() : "Left pageinfo is empty !";
        result += "\n";
        result += right.hasContent() ? "Right: " + right.toString() : "Right pageinfo is empty !";
        return result;
    }
}
