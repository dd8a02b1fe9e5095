/*
 * Runs activity.toggleSoftInput(true) as a Runnable, so the call can be posted to run later
 * instead of running inline.
 */
package com.netease.snailread.activity;

class SearchRunnable implements Runnable {
    SearchRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.toggleSoftInput(true);
    }

    final SearchActivity activity;
}
