/*
 * Logs an analytics event when a home tab is clicked, choosing the event by the class of the
 * fragment at the clicked index. No page switching happens here, only logging. oldIndex is not
 * used.
 */
package com.netease.snailread.activity;

import android.support.v4.app.Fragment;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.fragment.BookDeskFragment;
import com.netease.snailread.fragment.BookStoreFragment;
import com.netease.snailread.fragment.ReadTrendFragment;
import com.netease.snailread.fragment.UserLeftMenuFragment;
import com.netease.snailread.pageindicator.TabPageIndicator;

class HomeTabSwitchListener implements TabPageIndicator.OnTabClickedListener {

    final HomeMainActivity activity;

    HomeTabSwitchListener(HomeMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClicked(int index, int oldIndex) {
        // If the adapter is null or no fragment exists at that index, nothing is logged.
        if (activity.pagesAdapter != null) {
            Fragment fragment = activity.pagesAdapter.getFragment(index);
            if (fragment != null) {
                // The instanceof checks run in order and only the first match logs, so a fragment
                // of any other class logs nothing.
                if (fragment instanceof BookDeskFragment) {
                    EventTracker.logEvent("", new String[0]);
                } else if (fragment instanceof BookStoreFragment) {
                    EventTracker.logEvent("", new String[0]);
                } else if (fragment instanceof ReadTrendFragment) {
                    EventTracker.logEvent("", new String[0]);
                } else if (fragment instanceof UserLeftMenuFragment) {
                    EventTracker.logEvent("", new String[0]);
                }
            }
        }
    }
}
