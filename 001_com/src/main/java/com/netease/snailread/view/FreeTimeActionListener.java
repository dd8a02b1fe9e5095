/*
 * Handles taps on a welfare item in the free-time popup's list: records an analytics event, hands
 * the banner to the popup's listener if set, and dismisses the popup whether or not a listener
 * exists.
 */
package com.netease.snailread.view;

import com.netease.snailread.adapter.DeskWelfareListAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BannerEntity;

class FreeTimeActionListener implements DeskWelfareListAdapter.OnWelfareActionListener {

    final FreeTimePopup popup;

    FreeTimeActionListener(FreeTimePopup freeTimePopup) {
        popup = freeTimePopup;
    }

    @Override
    public void onWelfareAction(BannerEntity banner) {
        EventTracker.logEvent(popup.autoGet ? "" : "", new String[0]);
        if (popup.listener != null) {
            popup.listener.onWelfareSelected(banner);
        }
        popup.dismiss();
    }
}
