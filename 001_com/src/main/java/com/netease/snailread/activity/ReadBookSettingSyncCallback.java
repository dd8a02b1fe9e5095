/*
 * Applies synced reader settings: the first boolean sets the book entry's full-page mode, and the
 * page is redrawn only when that mode changed and the book is open. A null or empty array changes
 * nothing; errors go to the base handler.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;

class ReadBookSettingSyncCallback extends ResponseErrorHandler<Boolean[]> {

    final ReadBookNewActivity activity;

    ReadBookSettingSyncCallback(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Boolean[] settings) {
        applySetting(settings);
    }

    public void applySetting(Boolean[] booleans) {
        // The old mode is read before the update so a change can be seen; for example false then
        // [true] refreshes, while true then [true] does not.
        boolean fullPage = activity.bookEntry.isFullPage();
        if (null != booleans && booleans.length > 0) {
            activity.bookEntry.setFullPage(booleans[0]);
            // check if need refresh
            if (activity.bookEntry.isFullPage() != fullPage) {
                // Exceptions from the redraw are swallowed, and the new mode stays stored.
                try {
                    if (null != activity.bookView && activity.bookView.isBookOpened()) {
                        activity.bookView.refreshPage();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onError(ErrorInfo error) {
        super.onError(error);
    }
}
