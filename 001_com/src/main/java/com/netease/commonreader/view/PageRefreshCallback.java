/*
 * Refresh listener that schedules a page redraw through the view's message queue, but only once
 * the text renderer is initialized.
 */
package com.netease.commonreader.view;

import com.netease.commonreader.page.PageRefreshListener;

class PageRefreshCallback implements PageRefreshListener {
    
    final BookPageView pageView;
    
    PageRefreshCallback(BookPageView pageView) {
        this.pageView = pageView;
    }
    
    @Override
    public void onRefresh() {
        if (pageView.textRenderer.isInitialized()) {
            // Removing any pending copy first means several refreshes arriving before it runs
            // produce a single redraw.
            pageView.removeCallbacks(pageView.redrawTask);
            pageView.post(pageView.redrawTask);
        }
    }
    
}
