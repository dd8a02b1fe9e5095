/*
 * Cancels the AlertDialog it was built with when its view is clicked; cancelling also dismisses
 * the dialog, which fires any dismiss listener set on it.
 */
package com.netease.snailread.activity;

import android.app.AlertDialog;
import android.view.View;

class SplashDialogCancelListener implements View.OnClickListener {
    final SplashActivity activity;
    final AlertDialog dialog;
    
    @Override
	public void onClick(final View view) {
        dialog.cancel();
    }
    
    SplashDialogCancelListener(final SplashActivity activity, final AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }
}
