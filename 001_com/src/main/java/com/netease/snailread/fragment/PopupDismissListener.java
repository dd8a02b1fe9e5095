/*
 * Clears the fragment's remindPopup reference when that popup is dismissed, so later isShowing
 * checks skip it.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.view.PopupMenu;

class PopupDismissListener implements PopupMenu.OnPopupDismissListener {
    final BookDeskFragment fragment;

    PopupDismissListener(BookDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.remindPopup = null;
    }
}
