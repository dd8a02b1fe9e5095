package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.analytics.EventTracker;

class BookEndGuessLikeStatListener
        implements BookEndGuessLikeGridAdapter.OnItemExposureListener {
    final BookEndActivity activity;

    BookEndGuessLikeStatListener(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public void onItemExposed(int position, int reason, Object param) {
        String s;
        if (param != null)
            s = param.toString();
        else
            s = "";
        EventTracker.logEventSecondary("", new String[]{
                s, String.valueOf(position)
        });
    }
}
