/*
 * Handles a click on the read-leader error view: it hides that view, resets the load-more footer
 * and shows the list again with setRefreshing(false).
 */
package com.netease.snailread.fragment;

import android.view.View;

class ReadLeaderEmptyClickListener implements View.OnClickListener {

    final ReadLeaderFragment fragment;

    ReadLeaderEmptyClickListener(ReadLeaderFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        fragment.errorView.setVisibility(View.GONE);
        fragment.adapter.resetLoadMore();
        fragment.refreshLayout.setVisibility(View.VISIBLE);
        fragment.refreshLayout.setRefreshing(false);
    }
}
