/*
 * Handles the subject-list response for FeatureListActivity, both for the first page and for later
 * load-more pages. A reply is accepted only when its id equals activity.requestId, which is then
 * reset to -1. The next-page URL is kept in activity.pendingId and decides whether the adapter
 * shows "no more" or hides the loading footer. That URL is cleared on a first page whose module
 * type is not a review subject. An error is passed to the base handler, and the reload layout is
 * shown.
 */
package com.netease.snailread.activity;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.FeatureListAdapter;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.ModuleEntryPage;

import java.util.List;

class FeatureListLoadCallback extends ResponseCallback {

    final FeatureListActivity activity;

    FeatureListLoadCallback(FeatureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetSubjectList(int mReqId, ModuleEntryPage entryModel, boolean isLoadMore) {
        if (mReqId != activity.requestId) {
            return;
        }
        // After the reset, a second delivery carrying the same id no longer matches and is
        // ignored.
        activity.requestId = -1;
        activity.loadingLayout.setVisibility(View.GONE);
        if (entryModel == null)
            return;

        activity.pendingId = entryModel.getNextUrl();
        if (isLoadMore) {
            if (entryModel.getMoreEntries() != null) {
                List<Parcelable> listItems = activity.getItems();
                int insertPosition = listItems.size();
                listItems.addAll(entryModel.getMoreEntries());
                int endPosition = listItems.size();
                // The inserted range starts one past the old item count. For example, 10 existing
                // items plus 5 new ones notify 5 insertions starting at adapter position 11.
                activity.adapter.notifyItemRangeInserted(insertPosition + 1, endPosition - insertPosition);
            }
            if (activity.pendingId == null) {
                activity.adapter.showNoMore();
            } else {
                activity.adapter.hideLoadingMore();
            }
        } else {
            String subjectType = entryModel.getModuleType();
            if (!activity.isReviewSubject(subjectType)) {
                activity.pendingId = null;
            }
            // A missing entry throws NullPointerException, which is caught. The title then stays
            // unchanged and the list is still populated.
            try {
                String title = entryModel.getEntry().getTitle();
                activity.tvTitle.setText(title);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }


            // An empty first page inflates the empty stub instead of attaching the adapter; a
            // ViewStub can only be inflated once.
            if (entryModel.getMoreEntries() == null || entryModel.getMoreEntries().isEmpty()) {
                ViewStub emptyStub = (ViewStub) activity.findViewById(R.id.empty_stub);
                View emptyView = emptyStub.inflate();
                TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_tv);
                emptyTv.setText(R.string.list_content_empty);
            } else {
                // The inner adapter gets its type, data and click listener before the wrapping
                // adapter is attached to the RecyclerView.
                activity.adapter.getInnerAdapter().setSubjectType(entryModel.getModuleType());
                activity.adapter.hideLoadingMore();
                activity.adapter.getInnerAdapter().setData(entryModel);
                activity.adapter.getInnerAdapter().setOnItemClickListener(activity.itemClickListener);
                activity.recyclerView.setAdapter(activity.adapter);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetSubjectListError(int mReqId, int errorCode, String msg) {
        super.onGetSubjectListError(mReqId, errorCode, msg);
        activity.showReloadLayout();
    }
}
