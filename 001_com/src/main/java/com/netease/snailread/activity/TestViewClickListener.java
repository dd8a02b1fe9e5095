/*
 * On click, records a "do_test" event through SingletonHolder with the activity's sendTime value,
 * then starts loadUserInfo; the event is tracked before the load begins.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.shared.SingletonHolder;

class TestViewClickListener implements View.OnClickListener {
    final TestViewBaseActivity activity;

    TestViewClickListener(TestViewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SingletonHolder.getInstance().track("do_test", activity.sendTime());
        activity.loadUserInfo();
    }
}
