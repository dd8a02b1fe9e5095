/*
 * Handles taps on the share grid. It asks the window's adapter which share type sits at the tapped
 * position, logs an event for types 4, 5 and 6, then passes the type to the window's item listener
 * if one is set. Other types skip the logging but still reach the listener. If the window has no
 * adapter, the tap is ignored and the listener is not called.
 */
package com.netease.snailread.view.book;

import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.analytics.EventTracker;

class ShareTargetClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ShareMenuPopupWindow shareWindow;

    ShareTargetClickListener(ShareMenuPopupWindow shareWindow) {
        this.shareWindow = shareWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (shareWindow.shareAdapter != null) {
            int itemType = shareWindow.shareAdapter.getShareType(position);
            switch (itemType) {
                case 4:
                    EventTracker.logEvent("", new String[0]);
                    break;
                case 5:
                    EventTracker.logEvent("", new String[0]);
                    break;
                case 6:
                    EventTracker.logEvent("", new String[0]);
                    break;
            }
            if (shareWindow.itemClickedListener != null) {
                shareWindow.itemClickedListener.onItemClicked(itemType);
            }
        }
    }
}
