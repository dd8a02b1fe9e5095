/*
 * Opens the tapped user's main page from the search results, reading the wrapper at the given
 * position of activity.users.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.entity.UserWrapper;

class SearchUserItemClickListener implements SearchUserActivity.OnItemClickListener {
    SearchUserItemClickListener(SearchUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The bounds and null checks make a stale position or a null entry do nothing.
        if (activity.users != null && position >= 0 && position < activity.users.size()) {
            UserWrapper wrapper = activity.users.get(position);
            if (wrapper != null) {
                UserMainPageActivity.start(activity, wrapper.getUser(), true);
            }
        }
    }

    final SearchUserActivity activity;
}
