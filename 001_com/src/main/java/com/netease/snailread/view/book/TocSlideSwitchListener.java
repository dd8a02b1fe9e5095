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
                EventTracker.trackTocSwitchToFirst(tocView.currentHref, tocView.bookId);
                break;
            case 1:
                tocView.tabMode = 2;
                EventTracker.trackTocSwitchToSecond(tocView.currentHref, tocView.bookId);
                break;
        }

        tocView.loadData();
    }
}
