package com.netease.snailread.activity;

import android.view.View;

/**
 * A tap on the see-through area above the author panel closes the screen.
 */
class TopViewClickListener implements View.OnClickListener {
    final AuthorInfoActivity activity;

    TopViewClickListener(AuthorInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
