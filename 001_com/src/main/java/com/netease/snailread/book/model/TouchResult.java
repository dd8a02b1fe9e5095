package com.netease.snailread.book.model;

/**
 * What a touch on the page hit during a selection drag: whether it reached a page edge so the
 * page must turn, and in which direction.
 */
public class TouchResult {
    public boolean turnPage;
    /** True to turn to the next page, false to the previous one. */
    public boolean forward;
}
