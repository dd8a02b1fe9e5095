/*
 * Handles a share-menu item click. It first logs a tracking event for the item type under the
 * given tag, then forwards the type to SharePopupController.share.
 */
package com.netease.snailread.view;

import android.text.TextUtils;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.book.ShareMenuPopupWindow;

class ShareItemClickListener implements ShareMenuPopupWindow.OnItemClickedListener {
    ShareItemClickListener(SharePopupController owner, String tag) {
        this.owner = owner;
        eventTag = tag;
    }

    @Override
    public void onItemClicked(int type) {
        // A null or empty tag skips only the tracking. The share still runs.
        if (!TextUtils.isEmpty(eventTag)) {
            EventTracker.trackCommonByType(type, eventTag);
        }

        owner.share(type);
    }

    final SharePopupController owner;
    final String eventTag;
}
