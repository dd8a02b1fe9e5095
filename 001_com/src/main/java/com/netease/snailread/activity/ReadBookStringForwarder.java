/*
 * Forwards each page count string computed by the page count manager to the reader's book view
 * unchanged.
 */
package com.netease.snailread.activity;

import com.netease.snailread.book.PageCountManager;

class ReadBookStringForwarder implements PageCountManager.ComputeTaskListener {

    final ReadBookNewActivity activity;

    ReadBookStringForwarder(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComputed(String count) {
        activity.bookView.updatePageCount(count);
    }
}
