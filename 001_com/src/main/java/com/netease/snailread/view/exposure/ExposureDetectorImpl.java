package com.netease.snailread.view.exposure;

import android.view.View;
import android.view.ViewParent;

import com.netease.exposurestatis.detector.ExposureInfo;
import com.netease.exposurestatis.detector.LinearOffsetDetector;

/**
 * Offset detector for a list item whose range is the whole height (or width) of its list: the
 * range is taken from the list each time an item is measured, so it follows a resized list.
 */
public class ExposureDetectorImpl extends LinearOffsetDetector {

    @Override
    public ExposureInfo detect(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof android.support.v7.widget.RecyclerView) {
                android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) parent;
                boolean vertical = !(rv.getLayoutManager() instanceof android.support.v7.widget.LinearLayoutManager)
                        || ((android.support.v7.widget.LinearLayoutManager) rv.getLayoutManager()).getOrientation()
                        == android.support.v7.widget.LinearLayoutManager.VERTICAL;
                setRange(0, vertical ? rv.getHeight() : rv.getWidth());
            }
        }
        return super.detect(view);
    }
}
