/*
 * Pull-to-refresh handler for the buy-record list: pulling down does nothing, and pulling up loads
 * the next page unless all records are already loaded.
 */
package com.netease.snailread.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.util.ToastUtils;
import com.netease.view.RecyclerViewWrapper;

class BuyRecordRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerViewWrapper> {
    BuyRecordRefreshListener(ReadTimeBuyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerViewWrapper> pullToRefreshBase) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerViewWrapper> pullToRefreshBase) {
        // When the counts are equal no request is sent, so the refresh indicator has to be closed
        // here; otherwise BuyRecordPayCallback closes it.
        if (activity.loadedCount == activity.totalCount) {
            ToastUtils.showToast(activity.getText(R.string.read_time_buy_record_activity_no_more));
            activity.pullRefreshList.onRefreshComplete();
        } else {
            // The new task id goes into recordType so BuyRecordPayCallback accepts only this
            // reply.
            activity.recordType = DataRepository.getInstance().getPayList(activity.nextUrl);
        }
    }

    final ReadTimeBuyRecordActivity activity;
}
