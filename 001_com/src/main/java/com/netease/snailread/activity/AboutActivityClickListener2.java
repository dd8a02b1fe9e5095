/*
 * Click handler that, on any tap, asks the owning AboutActivity to show its debug information.
 */
package com.netease.snailread.activity;

import android.view.View;

class AboutActivityClickListener2
        implements android.view.View.OnClickListener {
    final AboutActivity activity;

    AboutActivityClickListener2(AboutActivity aboutActivity) {
        super();
        activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showDebugInfo();
    }
}
