package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

class PopupDismissListener implements PopupMenu.OnPopupDismissListener {

    final BookReviewDetailActivity activity;

    PopupDismissListener(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * showPopupMenu builds and shows the share menu only while bookPopup is null, so the menu is
     * let go here and the next tap builds it again.
     */
    @Override
    public void onDismiss() {
        activity.bookPopup = null;
    }
}
