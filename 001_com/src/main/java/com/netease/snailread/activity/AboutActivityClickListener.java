/*
 * Handles clicks on the about screen by passing the upgrade URL read from AppPreferences to
 * AboutActivity.goToAppStore, so the activity decides how the store is opened.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.prefs.AppPreferences;

class AboutActivityClickListener implements View.OnClickListener {
    final AboutActivity aboutActivity;

    AboutActivityClickListener(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;
    }

    @Override public void onClick(View v) {
        aboutActivity.goToAppStore(AppPreferences.getUpAppUrl());
    }
}
