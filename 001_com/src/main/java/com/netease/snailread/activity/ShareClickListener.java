/*
 * Opens a banner's url through SchemeHelper, using the activity held by the ReadTimeBuyCallback,
 * then logs an event with an empty name and no arguments.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.push.SchemeHelper;

class ShareClickListener implements View.OnClickListener {
    ShareClickListener(ReadTimeBuyCallback cb, BannerEntity entity) {
        this.cb = cb;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        SchemeHelper.open(cb.activity, entity.getUrl());
        EventTracker.logEvent("", new String[0]);
    }

    final ReadTimeBuyCallback cb;
    final BannerEntity entity;
}
