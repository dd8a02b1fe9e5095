package com.netease.snailread.activity;

import com.netease.snailread.view.BottomOptionPopup;

class ReportMenuListener implements BottomOptionPopup.OnOptionClickListener {

    final BookReviewDetailActivity activity;

    ReportMenuListener(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    // the option's text resource names the report type
    @Override
    public boolean onOptionClick(int textResId) {
        return activity.onReportTypeSelected(textResId);
    }
}
