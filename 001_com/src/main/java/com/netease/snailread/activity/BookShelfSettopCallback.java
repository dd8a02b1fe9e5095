/*
 * Runs when the guide popup closes: the guide manager marks the book_settop key, and the
 * activity's guideDialog reference is cleared.
 */
package com.netease.snailread.activity;

import com.netease.snailread.guide.GuideManager;
import com.netease.snailread.guide.GuidePopup;

class BookShelfSettopCallback implements GuidePopup.DismissListener {
    final BookShelfActivity activity;
    BookShelfSettopCallback(BookShelfActivity owner) {
        activity = owner;
    }

    @Override
    public void onDismiss() {
        // settop guide showed
        GuideManager.getInstance().markShown("book_settop");
        activity.guideDialog = null;
    }
}
