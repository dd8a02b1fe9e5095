/*
 * Retry handler for the purchase screen: it shows loading, hides the main layout and starts a new
 * goods query, storing its id in goodsCount so ReadTimeBuyCallback accepts only that reply.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.callback.DataRepository;

class ReadTimeBuyPanelListener implements View.OnClickListener {

    final ReadTimeBuyActivity activity;

    ReadTimeBuyPanelListener(ReadTimeBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.failLayout.setVisibility(View.VISIBLE);
        activity.mainLayout.setVisibility(View.GONE);
        activity.goodsCount = DataRepository.getInstance().queryCountRecords2();
    }
}
