/*
 * Maps the slide switch state to the view's tab mode: state 0 gives mode 0 and state 1 gives mode
 * 2. It logs the choice with the current href and book id, then reloads data. Any other state
 * leaves tabMode unchanged but still triggers loadData.
 */
package com.netease.snailread.view.book;

import com.netease.snailread.analytics.EventTracker;

class TocSlideSwitchListener implements SlideSwitch.SlideSwitchListener {
    final BookTocView tocView;

    TocSlideSwitchListener(BookTocView tocView) {
        this.tocView = tocView;
    }

    @Override
    public void onSwitchChanged(SlideSwitch ss, int state) {
        switch (state) {
            case 0:
                tocView.tabMode = 0;
                EventTracker.trackReader1_14(tocView.currentHref, tocView.bookId, 0);
                break;
            case 1:
                tocView.tabMode = 2;
                EventTracker.trackReader1_14(tocView.currentHref, tocView.bookId, 1);
                break;
        }

        tocView.loadData();
    }
}
