/*
 * Logs exposure events for reading-trend items while the fragment is visible to the user. The
 * action type decides what is logged. Types 0 and 1 read the row at the given position as a review
 * or answer recommendation and log its id. Type 2 logs the URL passed as data together with the
 * position, and type 3 logs an event with no parameters. Each branch catches its own exceptions,
 * so a wrong row type or an out-of-range position only prints a stack trace.
 */
package com.netease.snailread.fragment;

import com.netease.exposurestatis.Exposable;
import com.netease.snailread.adapter.ReadTrendAdapter;
import com.netease.snailread.entity.recommend.AnswerRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.analytics.EventTracker;

class ReadTrendExposureListener implements ReadTrendAdapter.ItemExposureListener {

    final ReadTrendFragment fragment;

    ReadTrendExposureListener(ReadTrendFragment f) {
        fragment = f;
    }

    @Override
    public void onItemExposure(int position, int actionType, Object data) {
        // When the fragment is hidden, nothing is logged, and exposure tracking is turned off on
        // its recycler view, which is cast to Exposable.
        if (fragment.getUserVisibleHint()) {
            switch (actionType) {
                case 0:
                    try {
                        BookReviewRecommend rec = (BookReviewRecommend) fragment.items.get(position);
                        EventTracker.logEventSecondary("",
                                new String[]{String.valueOf(rec.getReviewId())});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        AnswerRecommend rec = (AnswerRecommend) fragment.items.get(position);
                        EventTracker.logEventSecondary("",
                                new String[]{String.valueOf(rec.getAnswerId())});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        String url = "";
                        // Data that is not a String still produces an event, with an empty URL.
                        if (data instanceof String) {
                            url = (String) data;
                        }
                        EventTracker.logEventSecondary("",
                                new String[]{url, String.valueOf(position)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        EventTracker.logEventSecondary("", new String[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            ((Exposable) fragment.recyclerView).setExposureVisible(false);
        }
    }
}
