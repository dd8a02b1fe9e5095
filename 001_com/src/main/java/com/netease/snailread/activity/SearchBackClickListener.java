/*
 * Click handler that runs activity.search() on any click of its view.
 */
package com.netease.snailread.activity;

import android.view.View;

class SearchBackClickListener implements View.OnClickListener {
    SearchBackClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.search();
    }

    final SearchActivity activity;
}
