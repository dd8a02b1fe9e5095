/*
 * Opens the URL of a welfare banner through SchemeHelper. It reaches the fragment's activity
 * through the UserLeftMenuEventListener that created it, and the banner is fixed when this
 * listener is constructed.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.push.SchemeHelper;

class WelfareClickListener implements View.OnClickListener {
    final UserLeftMenuEventListener listener;
    final BannerEntity welfare;
    WelfareClickListener(UserLeftMenuEventListener listener, BannerEntity welfare) {
        this.listener = listener;
        this.welfare = welfare;
    }

    @Override
    public void onClick(View v) {
        SchemeHelper.open(listener.userLeftMenuFragment.getActivity(), welfare.getUrl());
    }
}
