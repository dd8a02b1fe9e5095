/*
 * After the main menu hides, stops the read-time timer and opens the table of contents with
 * animation at the current chapter, then shows a stop-timer toast if the preference allows it.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.book.menu.BookMainMenu;

class ReadBookMenuStopTimerListener implements BookMainMenu.OnMenuHiddenListener {

    final ReadBookNewActivity activity;

    ReadBookMenuStopTimerListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuHidden() {
        activity.stopReadTimeTimmer(true);
        activity.enableHideCountTime(false);
        // The current chapter is set before showing, so the list opens on the chapter being read.
        activity.tocView.setCurrentHref(activity.bookView.getCurrentChapterId());
        activity.tocView.show();
        activity.tocView.showAnimated();
        if (AppPreferences.consumeStopTimerNotice()) {
            ToastUtils.showRes(R.string.activity_readbook_timer_stop_notice);
        }
    }
}
