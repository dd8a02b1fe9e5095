/*
 * Loads more book results when the search list comes to rest at its last item after a downward
 * scroll. The static SearchActivity.initialized flag is the gate: it is set once a load starts and
 * cleared by SearchResultCallback on a book search error.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class SearchScrollListener extends RecyclerView.OnScrollListener {
    SearchScrollListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast needs a LinearLayoutManager, and currentItem must have a next url; the last
        // visible position equals itemCount - 1 only at the very bottom, so with 20 items the
        // position must be 19.
        if (!SearchActivity.initialized
                && newState == RecyclerView.SCROLL_STATE_IDLE
                && activity.currentItem != null
                && activity.currentItem.getNextUrl() != null
                && ((LinearLayoutManager) activity.layoutManager).findLastVisibleItemPosition() == activity.layoutManager.getItemCount() - 1
                && scrolledDown) {
            // 滑动到最底部了
            activity.addCurrentBook();
            SearchActivity.initialized = true;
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

    final SearchActivity activity;
    boolean scrolledDown = false;
}
