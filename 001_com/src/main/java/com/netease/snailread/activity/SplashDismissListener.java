/*
 * Whenever the dialog is dismissed, by any means, opens the home screen with the activity's scheme
 * URL and finishes the splash.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

class SplashDismissListener implements DialogInterface.OnDismissListener {
    final SplashActivity activity;
    
    @Override
	public void onDismiss(final DialogInterface dialogInterface) {
        HomeMainActivity.start(activity, activity.schemeUrl);
        activity.finish();
    }
    
    SplashDismissListener(final SplashActivity activity) {
        super();
        this.activity = activity;
    }
}
