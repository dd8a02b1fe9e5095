/*
 * Runnable whose only job is to call redraw on its BookPageView when it runs.
 */
package com.netease.commonreader.view;

class PageRedrawTask implements Runnable {
    
    final BookPageView pageView;
    
    PageRedrawTask(BookPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void run() {
        pageView.redraw();
    }
    
}
