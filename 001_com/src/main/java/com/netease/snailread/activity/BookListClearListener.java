/*
 * Clears the activity's sharePopup reference when the popup is dismissed, so the next use finds it
 * null.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

class BookListClearListener implements PopupMenu.OnPopupDismissListener {
    final BookListBookActivity activity;

    BookListClearListener(BookListBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.sharePopup = null;
    }
}
