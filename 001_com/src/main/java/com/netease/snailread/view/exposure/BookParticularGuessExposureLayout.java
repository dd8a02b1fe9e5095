package com.netease.snailread.view.exposure;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.netease.exposurestatis.view.ExposureLinearLayout;

/**
 * The "guess you like" block of the book page. It sits in a plain scrolling layout rather than a
 * list, so it measures itself: refreshExposure counts it exposed when at least half of its height
 * shows inside its parent, below the part of the parent that the page header covers
 * (setSpecialParentStart).
 */
public class BookParticularGuessExposureLayout extends ExposureLinearLayout {

    /** Share of the height that must show. */
    static final float VISIBLE_RATIO = 0.5f;

    private int specialParentStart;

    public BookParticularGuessExposureLayout(Context context) {
        super(context);
    }

    public BookParticularGuessExposureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookParticularGuessExposureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Pixels at the top of the parent that something else covers. */
    public void setSpecialParentStart(int start) {
        this.specialParentStart = Math.max(0, start);
    }

    public void refreshExposure() {
        setExposureVisible(isMostlyShown());
    }

    boolean isMostlyShown() {
        if (getVisibility() != View.VISIBLE || getHeight() <= 0 || !(getParent() instanceof View)) {
            return false;
        }
        View parent = (View) getParent();
        int top = getTop() - parent.getScrollY();
        int bottom = getBottom() - parent.getScrollY();
        Rect range = new Rect(0, specialParentStart, parent.getWidth(), parent.getHeight());
        int shown = Math.min(bottom, range.bottom) - Math.max(top, range.top);
        return shown >= getHeight() * VISIBLE_RATIO;
    }
}
