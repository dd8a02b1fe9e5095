/*
 * When the read-time bubble popup is dismissed, drops the activity's reference to it, stops the
 * read-time timer with true and turns off hiding of the count time.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

class ReadBookDismissListener2 implements PopupMenu.OnPopupDismissListener {

    final ReadBookNewActivity.ReadActionListener owner;

    ReadBookDismissListener2(ReadBookNewActivity.ReadActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.activity.readTimeBubble = null;
        owner.activity.stopReadTimeTimmer(true);
        owner.activity.enableHideCountTime(false);
    }
}
