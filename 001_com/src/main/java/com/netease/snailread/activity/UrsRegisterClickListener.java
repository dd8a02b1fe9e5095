package com.netease.snailread.activity;

import android.view.View;

/** Registering with a mail account opens the URS register page, as the URS login screen does. */
class UrsRegisterClickListener implements View.OnClickListener {
    final MobileLoginStepOneActivity activity;

    UrsRegisterClickListener(MobileLoginStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BrowserActivity.start(activity, 0);
    }
}
