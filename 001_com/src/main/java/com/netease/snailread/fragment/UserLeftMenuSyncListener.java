/*
 * Runs when IM sync completes. It registers the fragment's syncListener with ImManager and
 * refreshes the message count. It then clears itself as the sync-completed listener, so later
 * syncs do not call it.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.im.ImManager;

class UserLeftMenuSyncListener implements ImManager.OnNimSyncCompletedListener {

    final UserLeftMenuFragment userLeftMenuFragment;
    UserLeftMenuSyncListener(UserLeftMenuFragment userLeftMenuFragment) {
        this.userLeftMenuFragment = userLeftMenuFragment;
    }

    @Override
    public void onSyncCompleted() {
        ImManager.addListener(userLeftMenuFragment.syncListener);
        userLeftMenuFragment.updateMessageCount();
        ImManager.setOnNimSyncCompletedListener(null);
    }
}
