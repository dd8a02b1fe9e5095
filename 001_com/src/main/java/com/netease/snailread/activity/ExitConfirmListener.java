package com.netease.snailread.activity;

import com.netease.snailread.view.ActionMenu;

/**
 * The leave-without-saving question of the recommendation editor: its confirm item leaves.
 */
class ExitConfirmListener implements ActionMenu.OnItemClickListener {
    final EditRecommendActivity activity;

    ExitConfirmListener(EditRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int pos) {
        if (pos == 1) {
            activity.finish();
        }
    }
}
