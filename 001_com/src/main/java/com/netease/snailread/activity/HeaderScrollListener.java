package com.netease.snailread.activity;

import com.netease.snailread.view.ParallaxListView;

/** Fades the top bar and header in step with the list's scroll. */
class HeaderScrollListener implements ParallaxListView.ScrollListener {
    final UserMainPageActivity activity;

    HeaderScrollListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHeaderScrolled(int headerScrollY) {
        activity.updateTitleAlpha();
    }
}
