/*
 * Dismiss hook for a reader popup that acts only on the activity's UI handler queue, dropping
 * every queued message 17.
 */
package com.netease.snailread.activity;

import android.widget.PopupWindow;

class ReadBookPopupDismissListener implements PopupWindow.OnDismissListener {

    final ReadBookNewActivity activity;

    ReadBookPopupDismissListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // cancel the pending hide of the exchange-book guide
        activity.uiHandler.removeMessages(17);
    }
}
