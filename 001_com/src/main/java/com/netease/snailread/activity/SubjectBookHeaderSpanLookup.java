/*
 * Sizes items for SubjectBookActivity2's grid. Positions equal to startPosition or endPosition get
 * a span of 3, and every other position gets 1. With a span count of 3, those two positions fill a
 * whole row.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.GridLayoutManager;

class SubjectBookHeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final SubjectBookActivity2 activity;
    
    @Override
	public int getSpanSize(final int position) {
        int spanSize = 1;
        if (position == activity.startPosition || position == activity.endPosition) {
            spanSize = 3;
        }
        return spanSize;
    }
    
    SubjectBookHeaderSpanLookup(final SubjectBookActivity2 activity) {
        super();
        this.activity = activity;
    }
}
