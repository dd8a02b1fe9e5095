package com.netease.snailread.pageindicator;

import android.view.View;

/**
 * A round tab was clicked: its tag holds the page it stands for.
 */
class RoundTabClickListener implements View.OnClickListener {

    final RoundTabPageIndicator owner;

    RoundTabClickListener(RoundTabPageIndicator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            owner.setCurrentItem((Integer) tag);
        }
    }
}
