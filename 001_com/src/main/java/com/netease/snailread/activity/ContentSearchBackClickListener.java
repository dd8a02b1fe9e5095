/*
 * A click calls showCategory(0) on the content search activity, the counterpart of the mode
 * button's showCategory(1).
 */
package com.netease.snailread.activity;

import android.view.View;

class ContentSearchBackClickListener implements View.OnClickListener {
    final ContentSearchActivity activity;
    ContentSearchBackClickListener(ContentSearchActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        activity.showCategory(0);
    }
}
