/*
 * Classifies a RecyclerView child under a LinearLayoutManager against the list's content area
 * along its orientation, using the inherited overlap and disjoint tests on unshifted child edges.
 * The area starts at customPadding when it is set. Otherwise it starts at the top or left padding,
 * or at 0 when the list does not clip to padding. It ends at height minus bottom padding, or width
 * minus right padding. The result is state 1, -1 or 0 with the child's position, or the untouched
 * -1, -1 info when the parent or layout manager does not match.
 */
package com.netease.exposurestatis.detector;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

public class LinearPaddingDetector extends AbstractExposureDetector {

    /**
     * Integer.MIN_VALUE marks that no custom start is set, so that value itself can never be used
     * as a padding.
     */
    private int customPadding = Integer.MIN_VALUE;

    public void setCustomPadding(int paddingSize) {
        this.customPadding = paddingSize;
    }

    @Override
    public ExposureInfo detect(View view) {
        ExposureInfo exposureInfo = new ExposureInfo(-1, -1);
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) parent;
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    boolean vertical = ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
                    int padding = 0;
                    if (customPadding != Integer.MIN_VALUE) {
                        padding = customPadding;
                    } else {
                        padding = vertical ? ((LinearLayoutManager) lm).getPaddingTop() : ((LinearLayoutManager) lm).getPaddingLeft();
                        padding = ((LinearLayoutManager) lm).getClipToPadding() ? padding : 0;
                    }
                    int limit = vertical ? ((LinearLayoutManager) lm).getHeight() - ((LinearLayoutManager) lm).getPaddingBottom() : ((LinearLayoutManager) lm).getWidth() - ((LinearLayoutManager) lm).getPaddingRight();
                    int start = getStartEdge((LinearLayoutManager) lm, view, vertical);
                    int end = getEndEdge((LinearLayoutManager) lm, view, vertical);
                    exposureInfo.setPosition(((LinearLayoutManager) lm).getPosition(view));
                    // Example, vertical, height 1000, padding 20 top and bottom, clipping on: the
                    // range is 20..980. A child at 900..1100 has 80 of its 200 inside (0.4, below
                    // 0.5) but touches the range, so it gets state 0.
                    if (isSufficientOverlap(padding, limit, start, end)) {
                        exposureInfo.setState(1);
                    } else if (isDisjoint(padding, limit, start, end)) {
                        exposureInfo.setState(-1);
                    } else {
                        exposureInfo.setState(0);
                    }
                }
            }
        }
        return exposureInfo;
    }

    protected int getStartEdge(LinearLayoutManager lm, View view, boolean vertical) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return vertical ? lm.getDecoratedTop(view) - lp.topMargin : lm.getDecoratedLeft(view) - lp.leftMargin;
    }

    protected int getEndEdge(LinearLayoutManager lm, View view, boolean vertical) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return vertical ? lm.getDecoratedBottom(view) + lp.bottomMargin : lm.getDecoratedRight(view) + lp.rightMargin;
    }
}
