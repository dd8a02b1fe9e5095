/*
 * Handles the reader's main menu buttons for catalog, progress and settings. Each logs an
 * analytics event with the current chapter and book ids when a chapter id is known, then opens its
 * screen; catalog and progress first refuse with a toast while the book is not ready.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.book.menu.BookMainMenu;

class ReadBookMenuActionListener implements BookMainMenu.OnMainMenuListener {

    final ReadBookNewActivity activity;

    ReadBookMenuActionListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCatalogClick() {
        // Catalog is blocked only by the activity's isBookOpening flag, while progress below asks
        // the book view whether the book is open.
        if (activity.isBookOpening) {
            ToastUtils.showRes(R.string.activity_readbook_book_openning);
        } else {
            if (activity.bookView.getCurrentChapterId() != null) {
                EventTracker.trackReader1_8(activity.bookView.getCurrentChapterId(), activity.bookEntry.getBookId());
            }
            activity.showCatalog();
        }
    }

    @Override
    public void onProgressClick() {
        // Expiry is checked first, so an expired book shows the expired tip even while it is still
        // opening.
        if (activity.bookParams.isExpired()) {
            ToastUtils.showRes(R.string.tip_book_is_expired);
        } else if (!activity.bookView.isBookOpened()) {
            ToastUtils.showRes(R.string.activity_readbook_book_openning);
        } else {
            if (activity.bookView.getCurrentChapterId() != null) {
                EventTracker.trackReader1_6(activity.bookView.getCurrentChapterId(), activity.bookEntry.getBookId());
            }
            // The menu is hidden before the progress panel opens at the book view's current
            // position.
            activity.hideMenuIfShown();
            activity.noteHelper.showProgress(activity.bookView.getCurrentPosition());
        }
    }

    @Override
    public void onSettingClick() {
        if (activity.bookView.getCurrentChapterId() != null) {
            EventTracker.trackReader1_9(activity.bookView.getCurrentChapterId(), activity.bookEntry.getBookId());
        }
        activity.hideMenuIfShown();
        // Opens the note management screen for this book after the menu is hidden.
        BookNoteManageActivity.launch(activity, activity.bookEntry.getBookId());
    }
}
