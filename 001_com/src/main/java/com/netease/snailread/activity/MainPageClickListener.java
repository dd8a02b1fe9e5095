/*
 * Click handler that reloads the user on the main page through loadUser, whichever view it is
 * attached to.
 */
package com.netease.snailread.activity;

import android.view.View;

class MainPageClickListener implements View.OnClickListener {
    final UserMainPageActivity activity;

    MainPageClickListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadUser();
    }
}
