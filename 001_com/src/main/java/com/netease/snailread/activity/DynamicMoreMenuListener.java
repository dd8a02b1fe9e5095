/*
 * More-menu handler for the detail screen: item 1 asks the activity to confirm deleting the
 * dynamic it shows, and every other item is ignored.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.ThreeItemPopup;

class DynamicMoreMenuListener implements ThreeItemPopup.OnItemClickListener {
    final DynamicDetailActivity activity;

    DynamicMoreMenuListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 1:
                activity.confirmDelete(activity.recommendData);
                break;
            default:
                break;
        }
    }
}
