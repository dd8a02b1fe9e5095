/*
 * Cancelling the dialog this listener is attached to reports result 1001 through the browser
 * activity's handlePayResult.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

class BrowserCancelListener implements DialogInterface.OnCancelListener {
    final BrowserActivity activity;
    BrowserCancelListener(BrowserActivity owner) {
        activity = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.handlePayResult(1001);
    }
}
