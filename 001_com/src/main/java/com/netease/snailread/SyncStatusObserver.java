/*
 * Marks IM data as synced once the login sync reports SYNC_COMPLETED; every other sync status is
 * ignored.
 */
package com.netease.snailread;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.snailread.im.ImManager;

class SyncStatusObserver implements Observer<LoginSyncStatus> {
    @Override
    public void onEvent(LoginSyncStatus o) {
        if (o == LoginSyncStatus.SYNC_COMPLETED) {
            ImManager.markSynced();
        }
    }
}
