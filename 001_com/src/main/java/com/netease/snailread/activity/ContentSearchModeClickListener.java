/*
 * A click calls showCategory(1) on the content search activity, the counterpart of the back
 * button's showCategory(0).
 */
package com.netease.snailread.activity;

import android.view.View;

class ContentSearchModeClickListener implements View.OnClickListener {
    final ContentSearchActivity activity;
    ContentSearchModeClickListener(ContentSearchActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        activity.showCategory(1);
    }
}
