/*
 * Logs an event when an alert button is tapped, opens that button's target URL through
 * SchemeHelper when a button is attached, and then dismisses the owning AlertPopup.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.AlertMessage;
import com.netease.snailread.push.SchemeHelper;

class AlertItemClickListener implements View.OnClickListener{

    final AlertPopup owner;
    final AlertMessage.AlertButton item;

    AlertItemClickListener(AlertPopup owner, AlertMessage.AlertButton item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        EventTracker.logEvent("", new String[0]);
        if (item != null) {
            SchemeHelper.open(owner.context, item.getTargetUrl());
        }
        // Dismissal happens even when item is null, so a tap always closes the popup whether or
        // not a link was opened.
        owner.dismiss();
    }
}
