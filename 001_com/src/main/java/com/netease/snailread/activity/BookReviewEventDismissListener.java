package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

/** once the award popup is closed it is built again on the next tap */
class BookReviewEventDismissListener implements PopupMenu.OnPopupDismissListener {
    final BookReviewEditActivity activity;

    BookReviewEventDismissListener(BookReviewEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.eventPopup = null;
    }
}
