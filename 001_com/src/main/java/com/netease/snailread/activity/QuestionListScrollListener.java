/*
 * On every scroll step of the question list, after the base handler runs, passes the RecyclerView
 * to QuestionListActivity.exposeVisibleItems.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.RecyclerView;

class QuestionListScrollListener extends RecyclerView.OnScrollListener {

    final QuestionListActivity activity;

    QuestionListScrollListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        activity.exposeVisibleItems(recyclerView);
    }

}
