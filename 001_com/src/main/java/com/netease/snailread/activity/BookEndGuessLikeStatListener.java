package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.analytics.EventTracker;

class BookEndGuessLikeStatListener
        implements BookEndGuessLikeGridAdapter.OnItemExposureListener {
    final BookEndActivity activity;

    BookEndGuessLikeStatListener(BookEndActivity bookendactivity) {
        super();
        activity = bookendactivity;
    }

    @Override
    public void onItemExposed(int i, int j, Object obj) {
        String s;
        if (obj != null)
            s = obj.toString();
        else
            s = "";
        EventTracker.logEventSecondary("", new String[]{
                s, String.valueOf(i)
        });
    }
}
