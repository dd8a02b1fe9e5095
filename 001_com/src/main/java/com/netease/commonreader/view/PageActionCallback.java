/*
 * Load-state listener that redraws the BookPageView when loading starts and again when pages are
 * ready, but only once the text renderer is initialized. The end of loading triggers nothing.
 */
package com.netease.commonreader.view;

import com.netease.commonreader.cache.LoadStateListener;

class PageActionCallback implements LoadStateListener {
    
    final BookPageView pageView;
    
    PageActionCallback(BookPageView pageView) {
        this.pageView = pageView;
    }
    
    @Override
    public void onLoadStarted() {
        if (pageView.textRenderer.isInitialized()) {
            pageView.redraw();
        }
    }

    @Override
    public void onPagesReady() {
        if (pageView.textRenderer.isInitialized()) {
            pageView.redraw();
        }
    }

    @Override
    public void onLoadFinished() {
    }
    
    
}
