/*
 * Routes book store toolbar clicks by view id. The scan icon logs an event and calls openScan, and
 * the search area records its tracking category and calls openSearch. Other ids do nothing.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;

class BookStoreToolbarClickListener implements View.OnClickListener {
    final BookStoreFragment fragment;

    BookStoreToolbarClickListener(BookStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                EventTracker.logEvent("", new String[0]);
                fragment.openScan();
                break;
            case R.id.ll_search:
                EventTracker.trackCategory1_1();
                fragment.openSearch();
                break;
        }
    }
}
