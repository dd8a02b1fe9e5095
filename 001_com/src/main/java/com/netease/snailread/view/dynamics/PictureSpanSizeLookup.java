package com.netease.snailread.view.dynamics;

import android.support.v7.widget.GridLayoutManager;

/**
 * Cells of the three-column picture grid: a single picture takes the whole row, otherwise each
 * picture takes one column.
 */
class PictureSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final DynamicPictureView pictureView;
    final int count;

    PictureSpanSizeLookup(DynamicPictureView pictureView, int count) {
        this.pictureView = pictureView;
        this.count = count;
    }

    @Override
    public int getSpanSize(int position) {
        if (count == 1) {
            return 3;
        }
        return 1;
    }
}
