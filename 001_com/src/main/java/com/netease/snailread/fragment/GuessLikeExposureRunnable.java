/*
 * Refreshes exposure tracking for the guess-like section; BookParticularDataCallback posts it to
 * contentLayout after new books are set.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.view.exposure.BookParticularGuessExposureLayout;

class GuessLikeExposureRunnable implements Runnable {

    final BookParticularDataCallback listener;

    GuessLikeExposureRunnable(BookParticularDataCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Scans the content children for the first BookParticularGuessExposureLayout, marks it not
        // visible and then refreshes it. Later matches are skipped, and if none is found nothing
        // happens.
        int childCount = listener.fragment.contentLayout.getChildCount();
        View view;
        for (int j = 0; j < childCount; ++j) {
            view = listener.fragment.contentLayout.getChildAt(j);
            if (view instanceof BookParticularGuessExposureLayout) {
                ((BookParticularGuessExposureLayout) view).setExposureVisible(false);
                ((BookParticularGuessExposureLayout) view).refreshExposure();
                break;
            }
        }
    }

}
