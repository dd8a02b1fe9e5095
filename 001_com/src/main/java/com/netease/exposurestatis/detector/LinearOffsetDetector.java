/*
 * Classifies a RecyclerView child under a LinearLayoutManager against a fixed range set by
 * setRange, after shifting the child's margin-inclusive edges by the range start. detect returns
 * state 1 when the shifted child lies inside the range, covers it, or has at least threshold of
 * its length inside it. It returns -1 when the child is wholly outside and 0 otherwise, with the
 * layout manager's position for the child. A view whose parent or layout manager does not match
 * gets back the ExposureInfo built with -1, -1, unchanged.
 */
package com.netease.exposurestatis.detector;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

public class LinearOffsetDetector extends AbstractExposureDetector {

    private int offset;
    private int limit;

    /**
     * offset is the range start and limit its end. The child's edges are shifted by offset before
     * they are compared.
     */
    public void setRange(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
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
                    int start = getStartEdge((LinearLayoutManager) lm, view, vertical);
                    int end = getEndEdge((LinearLayoutManager) lm, view, vertical);
                    exposureInfo.setPosition(((LinearLayoutManager) lm).getPosition(view));

                    // end,start in view border of parents
                    // offset,limit range of parents
                    start += offset;
                    end += offset;
                    // Example with threshold 0.5 and range 100..500: a child at 350..550 shifts to
                    // 450..650, has 50 of its 200 inside (0.25) and still touches the range, so
                    // state 0. A child at 300..500 shifts to 400..600, has 100 of 200 inside
                    // (0.5), so state 1.
                    if (isSufficientOverlap(offset, limit, start, end)) {
                        exposureInfo.setState(1);
                    } else if (isDisjoint(offset, limit, start, end)) {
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
