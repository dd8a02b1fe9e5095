/*
 * On any click, hides the reader's rookie guide view with GONE, so it no longer takes layout
 * space.
 */
package com.netease.snailread.activity;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {

    final ReadBookNewActivity activity;

    HideViewClickListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.rookieGuideView.setVisibility(View.GONE);
    }
}
