package com.netease.snailread.activity;

import com.netease.snailread.view.PopupMenu;

/**
 * Forgets the share menu once it closes, so the next share tap builds a new one.
 */
class NoteEditDismissListener implements PopupMenu.OnPopupDismissListener {
    final NoteEditActivity activity;

    NoteEditDismissListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.shareMenu = null;
    }
}
