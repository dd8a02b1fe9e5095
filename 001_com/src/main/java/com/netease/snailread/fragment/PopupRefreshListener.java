/*
 * Runs when the free-time popup is dismissed.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.view.PopupMenu;

class PopupRefreshListener implements PopupMenu.OnPopupDismissListener {
    final BookDeskFragment fragment;
    final boolean refresh;

    PopupRefreshListener(BookDeskFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onDismiss() {
        // Clears the popup reference and removes any pending message 7, since there is no popup
        // left to dismiss. Then it queues message 2 to show the hint dialog.
        fragment.freeTimePopup = null;
        if (fragment.handler != null) {
            fragment.handler.removeMessages(7);
            fragment.handler.sendEmptyMessage(2);
        }
        // When the refresh flag is set and recommend data is present, the remind popup opens next.
        if (refresh && fragment.bookShelfData != null) {
            fragment.showRemindPopup(false);
        }
    }
}
