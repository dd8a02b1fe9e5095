/*
 * When the main menu finishes hiding, stops the read-time timer with true and disables hiding of
 * the count time.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.book.menu.BookMainMenu;

class ReadBookMenuDefaultListener implements BookMainMenu.OnMenuHiddenListener {

    final ReadBookNewActivity activity;

    ReadBookMenuDefaultListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuHidden() {
        activity.stopReadTimeTimmer(true);
        activity.enableHideCountTime(false);
    }
}
