/*
 * Handles picks from the browser's share menu popup. Items 1 to 3 share the page through
 * ShareHelper using the activity's shareParams. Items 4 to 6 refresh the page, open it in a
 * browser or copy the link. Every pick is tracked by its id and closes the popup afterwards.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.share.ShareHelper;
import com.netease.snailread.view.book.ShareMenuPopupWindow;

class BrowserDialogListener implements ShareMenuPopupWindow.OnItemClickedListener {
    final BrowserActivity activity;
    final ShareMenuPopupWindow dialog;

    BrowserDialogListener(BrowserActivity owner, ShareMenuPopupWindow popupWindow) {
        activity = owner;
        dialog = popupWindow;
    }

    @Override
    public void onItemClicked(int id) {
        EventTracker.trackCommonByType(id, "");
        switch (id) {
            case 1: {
                // This event is logged only when shareUrl is non-empty; the tertiary event always
                // records the web view's current URL.
                if (!TextUtils.isEmpty(activity.shareUrl)) {
                    EventTracker.logEvent("", new String[]{});
                }
                EventTracker.logEventTertiary("", new String[]{activity.webView.getUrl()});
                // Entry 3 of shareParams is passed ahead of entries 0, 1 and 2, and the share
                // outcome goes to shareCallback.
                ShareHelper.shareWithImageUrl(activity, id, activity.shareParams.get(3), activity.shareParams.get(0), activity.shareParams.get(1), activity.shareParams.get(2), activity.shareCallback);
                break;
            }
            // Same steps as item 1; only the id passed to ShareHelper differs, as it also does for
            // item 3.
            case 2: {
                if (!TextUtils.isEmpty(activity.shareUrl)) {
                    EventTracker.logEvent("", new String[]{});
                }
                EventTracker.logEventTertiary("", new String[]{activity.webView.getUrl()});
                ShareHelper.shareWithImageUrl(activity, id, activity.shareParams.get(3), activity.shareParams.get(0), activity.shareParams.get(1), activity.shareParams.get(2), activity.shareCallback);
                break;
            }
            case 3: {
                if (!TextUtils.isEmpty(activity.shareUrl)) {
                    EventTracker.logEvent("", new String[]{});
                }
                EventTracker.logEventTertiary("", new String[]{activity.webView.getUrl()});
                ShareHelper.shareWithImageUrl(activity, id, activity.shareParams.get(3), activity.shareParams.get(0), activity.shareParams.get(1), activity.shareParams.get(2), activity.shareCallback);
                break;
            }
            case 4: {
                activity.refreshPage();
                break;
            }
            case 5: {
                activity.openInBrowser();
                break;
            }
            case 6: {
                activity.copyLink();
                break;
            }
        }
        // The popup is dismissed for every id, including ids that no case handles.
        dialog.dismiss();
    }
}
