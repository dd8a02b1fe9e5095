package com.netease.snailread.activity;

import android.view.View;

class ClearAllClickListener implements View.OnClickListener {
    final MobileLoginStepOneActivity activity;

    ClearAllClickListener(MobileLoginStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.phoneInput.setText("");
    }
}
