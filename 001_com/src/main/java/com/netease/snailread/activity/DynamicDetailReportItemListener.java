package com.netease.snailread.activity;

import com.netease.snailread.view.ThreeItemPopup;

/** the report popup: its confirm item sends a screenshot feedback of the dynamic */
class DynamicDetailReportItemListener implements ThreeItemPopup.OnItemClickListener {

    final DynamicDetailActivity activity;

    DynamicDetailReportItemListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 1:
                activity.sendScreenshotFeedback();
                break;
            default:
                break;
        }
    }
}
