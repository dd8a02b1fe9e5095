/*
 * Resets the feedback type arrow's rotation to 0 when the type popup closes, and skips this when
 * the arrow view is null.
 */
package com.netease.snailread.activity;

import android.widget.PopupWindow;

class FeedBackPopupDismissListener implements PopupWindow.OnDismissListener {

    final FeedBackActivity activity;

    FeedBackPopupDismissListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.typeArrow != null) {
            activity.typeArrow.setRotation(0);
        }
    }
}
