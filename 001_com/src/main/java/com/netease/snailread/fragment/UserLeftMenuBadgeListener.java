/*
 * Schedules UserLeftMenuBadgeRunnable on the menu's root view 100 ms after any badge change. The
 * runnable recomputes the total itself instead of using the passed value, and nothing is scheduled
 * while the root view is null.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.listener.IntListener;

class UserLeftMenuBadgeListener implements IntListener {

    final UserLeftMenuFragment userLeftMenuFragment;
    UserLeftMenuBadgeListener(UserLeftMenuFragment userLeftMenuFragment) {
        this.userLeftMenuFragment = userLeftMenuFragment;
    }

    @Override
    public void onChanged(int value) {
        if (userLeftMenuFragment.rootView != null) {
            userLeftMenuFragment.rootView.postDelayed(new UserLeftMenuBadgeRunnable(this), 100);
        }
    }

}
