package com.netease.snailread.activity;

import android.view.View;

class ReadLeaderCloseListener implements View.OnClickListener {
    final ReadLeaderActivity activity;

    ReadLeaderCloseListener(ReadLeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
