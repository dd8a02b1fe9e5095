package com.netease.snailread.pageindicator;

import android.view.View;

/**
 * A dot of the icon indicator was clicked: its tag holds the page it stands for.
 */
class IconPageClickListener implements View.OnClickListener {

    final IconPageIndicator owner;

    IconPageClickListener(IconPageIndicator owner) {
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
