/*
 * Handles clicks on the followed moments screen. Either retry view resets paging to page 1 and
 * clears moments, so the next reply is treated as a first page. The not-logged-in login button
 * opens login with request code 1000.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.activity.LoginActivity;

class FollowedBookMomentsClickListener implements View.OnClickListener {
    final FollowedBookMomentsFragment fragment;

    FollowedBookMomentsClickListener(FollowedBookMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
            case R.id.linerarlayout_retry:
                fragment.pageIndex = 1;
                fragment.moments = null;
                fragment.loadMoments();
                break;
            case R.id.relativeLayout_empty_not_login_login:
                LoginActivity.launchForResult(fragment.getActivity(),
                    1000);
                break;
        }
    }
}
