/*
 * Opens a tapped user's main page. The row's Integer tag indexes the adapter's users list, and the
 * chosen user object is passed on with a flag telling whether it is someone other than the
 * logged-in user.
 */
package com.netease.snailread.adapter.search;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserWrapper;

class UserResultClickListener implements View.OnClickListener {

    final SearchResultUserAdapter adapter;

    UserResultClickListener(SearchResultUserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            int pos = (Integer) view.getTag();
            UserWrapper wrapper = adapter.users.get(pos);
            // Defaults to true, so with no login or no user info the page opens as another user's;
            // only matching UUIDs make it false.
            boolean isOther = true;
            if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUserInfo() != null) {
                isOther = !wrapper.getUser().getUuid().equals(UserSession.getInstance().getUserInfo().getUuid());
            }

            UserMainPageActivity.start((Activity) adapter.context, wrapper.getUser(), isOther);
            EventTracker.logEvent("", new String[]{});
        } catch (Exception e) {
        }
    }
}
