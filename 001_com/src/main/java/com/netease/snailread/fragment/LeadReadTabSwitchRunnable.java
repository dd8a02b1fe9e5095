/*
 * When run, switches the lead-read view pager to page index 1.
 */
package com.netease.snailread.fragment;

class LeadReadTabSwitchRunnable implements Runnable {
    final LeadReadFragment fragment;

    LeadReadTabSwitchRunnable(LeadReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.viewPager.setCurrentItem(1);
    }
}
