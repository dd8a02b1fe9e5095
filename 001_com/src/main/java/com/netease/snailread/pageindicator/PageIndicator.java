/*
 * Indicator contract: pager callbacks plus one extra listener that receives them.
 */
package com.netease.snailread.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener);
}
