/*
 * Runnable that asks its BookPageView to draw the page when it runs.
 */
package com.netease.commonreader.view;

class PageDrawTask implements Runnable {
    
    final BookPageView pageView;
    
    PageDrawTask(BookPageView pageView) {
        this.pageView = pageView;
    }
    
    @Override
    public void run() {
        pageView.drawPage();
    }
}
