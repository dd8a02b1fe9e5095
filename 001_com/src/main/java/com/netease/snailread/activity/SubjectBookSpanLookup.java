/*
 * Gives position 0 a span of 3 and every other position a span of 1, so with a span count of 3 the
 * first item fills a whole row.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.GridLayoutManager;

class SubjectBookSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final SubjectBookActivity2 activity;
    
    @Override
	public int getSpanSize(final int position) {
        if (position == 0) {
            return 3;
        }
        return 1;
    }
    
    SubjectBookSpanLookup(final SubjectBookActivity2 activity) {
        super();
        this.activity = activity;
    }
}
