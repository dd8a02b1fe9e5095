/*
 * Handler for a NeBannerView's auto-scroll. Message 112 advances the pager one page, wrapping from
 * the last page to the first, then calls startAutoScroll for the next step. With no adapter or at
 * most one page, it does not reschedule.
 */
package com.netease.view;

import android.os.Handler;
import android.os.Message;

class NeBannerAutoScrollHandler extends Handler {
    final NeBannerView banner;

    NeBannerAutoScrollHandler(NeBannerView banner) {
        this.banner = banner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 112: {
                // 延时时间到达，用于通知图片自动切换
                if (banner.viewPager.getAdapter() != null && banner.viewPager.getAdapter().getCount() > 1) {
                    // 当前页与总页数一致时切换到初始位置
                    int currentItem = banner.viewPager.getCurrentItem();
                    // With 3 pages, item 2 goes back to 0 and item 0 goes to 1.
                    if (currentItem == banner.viewPager.getAdapter().getCount() - 1) {
                        banner.viewPager.setCurrentItem(0);
                    } else {
                        // 否则切换到下一页
                        banner.viewPager.setCurrentItem(currentItem + 1);
                    }
                    // 启动下一次滚动
                    banner.startAutoScroll();
                }
                break;
            }
        }
    }
}
