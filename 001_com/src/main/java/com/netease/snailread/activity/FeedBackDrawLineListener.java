/*
 * Registers scroll start and scroll end callbacks on a DrawLineGraphView for FeedBackActivity.
 * Both callbacks are empty, so they change no state.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.DrawLineGraphView;

class FeedBackDrawLineListener implements DrawLineGraphView.OnScrollListener {

    final FeedBackActivity activity;

    FeedBackDrawLineListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd() {

    }
}
