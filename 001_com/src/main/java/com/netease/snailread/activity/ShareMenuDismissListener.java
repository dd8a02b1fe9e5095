package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

/** Forgets the share menu once it closes, so the next tap builds a new one. */
class ShareMenuDismissListener implements PopupMenu.OnPopupDismissListener {
    final UserMainPageActivity activity;

    ShareMenuDismissListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.shareDialog = null;
    }
}
