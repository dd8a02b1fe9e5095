/*
 * Clears SharePreviewActivity's sharePopup reference when the popup is dismissed, so later code
 * sees null and skips dismissing it again.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

class SharePreviewDismissListener implements PopupMenu.OnPopupDismissListener {
    final SharePreviewActivity activity;
    
    @Override
	public void onDismiss() {
        activity.sharePopup = null;
    }
    
    SharePreviewDismissListener(final SharePreviewActivity activity) {
        super();
        this.activity = activity;
    }
}
