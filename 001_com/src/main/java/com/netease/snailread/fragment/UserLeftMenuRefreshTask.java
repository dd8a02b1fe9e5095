/*
 * Performs one step of the menu's refresh: it requests the follower count, then calls
 * scheduleRefresh on the fragment.
 */
package com.netease.snailread.fragment;

class UserLeftMenuRefreshTask implements Runnable {
    final UserLeftMenuFragment userLeftMenuFragment;
    UserLeftMenuRefreshTask(UserLeftMenuFragment userLeftMenuFragment) {
        this.userLeftMenuFragment = userLeftMenuFragment;
    }

    @Override
    public void run() {
        userLeftMenuFragment.loadFollowerCount();
        userLeftMenuFragment.scheduleRefresh();
    }
}
