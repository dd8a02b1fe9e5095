/*
 * Handles a splash action click. requestCode 2 finishes the splash and restarts the app. Any other
 * code opens the home screen with the scheme URL unless schemeJumped is set. Afterwards it opens
 * targetUrl if that is non-empty.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.SrApp;

class SplashClickListener implements View.OnClickListener {
    final SplashActivity activity;
    final int requestCode;
    final boolean schemeJumped;
    
    @Override
	public void onClick(final View view) {
        if (requestCode == 2) {
            activity.finish();
            SrApp.getInstance().restartApp();
        }
        else {
            if (!schemeJumped) {
                HomeMainActivity.start(activity, activity.schemeUrl);
                activity.finish();
            }
            // This check also runs after finish() above, so the target URL is opened even when the
            // splash has just been closed.
            if (!TextUtils.isEmpty(activity.targetUrl)) {
                activity.openTargetUrl();
            }
        }
    }
    
    SplashClickListener(final SplashActivity activity, final int requestCode, final boolean schemeJumped) {
        super();
        this.activity = activity;
        this.requestCode = requestCode;
        this.schemeJumped = schemeJumped;
    }
}
