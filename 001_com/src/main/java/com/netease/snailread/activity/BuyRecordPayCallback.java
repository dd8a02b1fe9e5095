/*
 * Handles pay-list replies for ReadTimeBuyRecordActivity, whose recordType field holds the task id
 * of the pending request. A successful parse builds the adapter on the first page or refreshes the
 * existing one. A broadcast of type 6 clears the records and the adapter and asks for the first
 * page again.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BuyRecordAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.ToastUtils;

class BuyRecordPayCallback extends ResponseCallback {
    BuyRecordPayCallback(ReadTimeBuyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetPayListSuccess(int taskId, Object target) {
        if (activity.recordType == taskId) {
            activity.failEmptyLayout.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.GONE);
            activity.pullRefreshList.setVisibility(View.VISIBLE);

            if (activity.parseRecords((org.json.JSONObject) target)) {
                // A null adapter means this is the first page since start or since a type-6
                // broadcast; with no records the empty view shows, and the early return skips
                // onRefreshComplete.
                if (activity.buyRecordAdapter == null) {
                    if (activity.records == null || activity.records.size() == 0) {
                        activity.showEmpty();
                        return;
                    }

                    activity.buyRecordAdapter = new BuyRecordAdapter(activity, activity.records);
                    activity.recyclerView.setAdapter(activity.buyRecordAdapter);
                } else {
                    activity.buyRecordAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.showToast(activity.getText(R.string.read_time_buy_record_activity_load_fail));
                activity.showLoadFailed();
            }

            activity.pullRefreshList.onRefreshComplete();
        }
    }

    @Override
    public void onGetPayListError(int i, int i1, String s) {
        if (activity.recordType == i) {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.showLoadFailed();
        }
    }

    @Override
    public void onBroadcastData(int code, TypedPayload payload) {
        if (payload.getType() == 6) {
            if (activity.records != null) {
                activity.records.clear();
            }

            if (activity.buyRecordAdapter != null) {
                // Dropping the adapter makes the next successful reply build a new one instead of
                // notifying the old one.
                activity.buyRecordAdapter = null;
            }

            // A null url requests the first page; the returned task id replaces recordType, so
            // replies to older requests fail the id check.
            activity.recordType = DataRepository.getInstance().getPayList(null);
        }
    }

    final ReadTimeBuyRecordActivity activity;
}
