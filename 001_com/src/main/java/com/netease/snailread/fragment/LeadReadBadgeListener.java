/*
 * Shows the message badge view when the push total plus the reported value is above zero, and
 * hides it otherwise. Both cases are skipped when the view is absent. For example, a total of 0
 * with a value of 2 gives 2, so the badge shows.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.listener.IntListener;
import com.netease.snailread.push.PushConfig;

class LeadReadBadgeListener implements IntListener {
    final LeadReadFragment fragment;

    LeadReadBadgeListener(LeadReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(int value) {
        if (PushConfig.getInstance().getTotalCount() + value > 0) {
            if (fragment.messageNotifyView != null) fragment.messageNotifyView.setVisibility(View
                .VISIBLE);
        } else {
            if (fragment.messageNotifyView != null) fragment.messageNotifyView.setVisibility(View
                .GONE);
        }
    }
}
