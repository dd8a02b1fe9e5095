package com.netease.snailread.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager without predictive item animations, so that changing the whole data set
 * (the notes grid) does not run the pre-layout pass that can meet stale positions.
 */
public class NoPreAnimGridLayoutManager extends GridLayoutManager {

    public NoPreAnimGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
