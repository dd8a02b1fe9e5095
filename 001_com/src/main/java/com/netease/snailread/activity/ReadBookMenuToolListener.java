/*
 * Handles the reader's top menu: back, buy, onQa, more and add-to-desk. Back and more log the
 * current chapter and book ids when a chapter id exists; the other three log an event and close
 * the menu before starting their screen or action.
 */
package com.netease.snailread.activity;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.book.menu.BookMainMenu;

class ReadBookMenuToolListener implements BookMainMenu.OnTopMenuListener {

    final ReadBookNewActivity activity;

    ReadBookMenuToolListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        if (activity.bookView.getCurrentChapterId() != null) {
            EventTracker.trackReader1_2(activity.bookView.getCurrentChapterId(), activity.bookEntry.getBookId());
        }
        activity.exitReader();
    }

    @Override
    public void onBuy() {
        EventTracker.logEvent("", new String[]{});
        activity.hideMenuIfShown();
        activity.openReadTimeBuy();
    }

    @Override
    public void onQa() {
        activity.hideMenuIfShown();
        EventTracker.logEvent("", new String[]{});
        activity.openQuestionList();
    }

    @Override
    public void onMore() {
        if (activity.bookView.getCurrentChapterId() != null) {
            EventTracker.trackReader1_4(activity.bookView.getCurrentChapterId(), activity.bookEntry.getBookId());
        }
        // Opens the extra menu without hiding the main menu first.
        activity.mainMenu.showMoreMenu();
    }

    @Override
    public void onAddToDesk() {
        EventTracker.logEvent("", new String[]{});
        activity.hideMenuIfShown();
        activity.moveBookToReading();
    }
}
