/*
 * Loads the next page of user results when the list rests at its last item after a downward scroll
 * and no page load is pending, meaning userRequested is false. It also hides the keyboard on every
 * scroll-state change.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class SearchUserScrollListener  extends RecyclerView.OnScrollListener {
    SearchUserScrollListener(SearchUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        activity.hideKeyboard();
        // The cast needs a LinearLayoutManager, and the last visible position must be itemCount -
        // 1; for example, 10 rows need position 9.
        if (!activity.userRequested
                && newState == RecyclerView.SCROLL_STATE_IDLE
                && scrolledDown
                && ((LinearLayoutManager) activity.layoutManager).findLastVisibleItemPosition() == activity.layoutManager.getItemCount() - 1) {
            // 滑动到最底部了
            activity.searchByUserId();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            // 向下滑动
            scrolledDown = true;
        } else {
            // 向上滑动
            scrolledDown = false;
        }
    }

    final SearchUserActivity activity;
    boolean scrolledDown = false;
}
