/*
 * When the time-detail popup is dismissed, clears the activity's buyView so the next detail click
 * builds a new popup.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

class ReadTimeBuyDetailDismissListener implements PopupMenu.OnPopupDismissListener {

    final ReadTimeBuyToolbarClickListener owner;

    ReadTimeBuyDetailDismissListener(ReadTimeBuyToolbarClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.activity.buyView = null;
    }
}
