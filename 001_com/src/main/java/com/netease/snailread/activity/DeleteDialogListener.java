package com.netease.snailread.activity;

import com.netease.snailread.view.ActionMenu;

class DeleteDialogListener implements ActionMenu.OnItemClickListener {

    final BookReviewDetailActivity activity;

    DeleteDialogListener(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    // position 1 is the confirming item, 0 the cancel item
    @Override
    public void onItemClick(int pos) {
        if (pos == 1) {
            activity.submitDelete();
        }
    }
}
