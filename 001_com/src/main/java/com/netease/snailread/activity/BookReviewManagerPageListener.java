/*
 * Reacts to page changes in the review manager's ViewPager. It shows the send button only on page
 * 1 and logs an event, then records the new position in lastTab and selects that tab.
 */
package com.netease.snailread.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class BookReviewManagerPageListener implements ViewPager.OnPageChangeListener {
    final BookReviewManagerActivity activity;

    BookReviewManagerPageListener(BookReviewManagerActivity owner) {
        activity = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if(position == 1){
            activity.sendMomentsButton.setVisibility(View.VISIBLE);
            EventTracker.logEvent("", new String[0]);
        } else{
            // INVISIBLE rather than GONE keeps the button's layout space on the other pages.
            activity.sendMomentsButton.setVisibility(View.INVISIBLE);
            EventTracker.logEvent("", new String[0]);
        }
        activity.lastTab = position;
        activity.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
