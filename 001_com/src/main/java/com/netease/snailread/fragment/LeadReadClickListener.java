/*
 * Acts on the fragment's action button according to the current tab. On tab 0 it opens the review
 * editor, but only when a click is allowed and ensureLoggedIn returns zero or more. On any other
 * tab it opens user search.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.activity.BookReviewEditActivity;
import com.netease.snailread.activity.SearchUserActivity;

class LeadReadClickListener implements View.OnClickListener {
    final LeadReadFragment fragment;

    LeadReadClickListener(LeadReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.currentTab == 0) {
            if (fragment.isClickAllowed() && fragment.ensureLoggedIn() >= 0) {
                BookReviewEditActivity.start(fragment.getActivity());
            }
        } else {
            SearchUserActivity.start(fragment.getActivity(), null);
        }
    }
}
