/*
 * When the share popup is dismissed, clears the controller's popup reference so the next show call
 * builds a new popup.
 */
package com.netease.snailread.view;

class SharePopupDismissListener implements PopupMenu.OnPopupDismissListener {
    SharePopupDismissListener(SharePopupController owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.sharePopup = null;
    }

    final SharePopupController owner;
}
