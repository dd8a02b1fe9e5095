/*
 * A click on the view this listener is set on finishes the browser activity.
 */
package com.netease.snailread.activity;

import android.view.View;

class BrowserCloseListener implements View.OnClickListener {
    final BrowserActivity activity;
    BrowserCloseListener(BrowserActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
