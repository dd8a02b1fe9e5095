/*
 * Opens search for an AddOnShelfBooksFragment: each click records a tracking event, then starts
 * SearchActivity for a result from the fragment's activity, with request code 200.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.activity.SearchActivity;
import com.netease.snailread.analytics.EventTracker;

class AddBookSearchClickListener implements View.OnClickListener{

    final AddOnShelfBooksFragment fragment;

    AddBookSearchClickListener(AddOnShelfBooksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventTracker.trackBookList2_12();
        SearchActivity.launchForResult(fragment.getActivity(), 200);
    }
}
