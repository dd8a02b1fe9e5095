package com.netease.snailread.pageindicator;

import android.view.View;

/**
 * A tab was clicked: tells the click listener, reports a reselect of the current tab, and moves
 * the pager to the tab's page.
 */
class TabClickListener implements View.OnClickListener {

    final TabPageIndicator owner;

    TabClickListener(TabPageIndicator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TabView) || owner.viewPager == null) {
            return;
        }
        int oldSelected = owner.viewPager.getCurrentItem();
        int newSelected = ((TabView) v).getIndex();
        if (owner.onTabClickedListener != null) {
            owner.onTabClickedListener.onTabClicked(newSelected, oldSelected);
        }
        if (oldSelected == newSelected) {
            if (owner.onTabReselectedListener != null) {
                owner.onTabReselectedListener.onTabReselected(newSelected);
            }
        } else {
            owner.setCurrentItem(newSelected);
        }
    }
}
