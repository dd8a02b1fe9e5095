/*
 * Runnable that clears the gesture state, redraws the page and then notifies the page view's
 * finishListener if one is set.
 */
package com.netease.commonreader.view;

class PageFinishTask implements Runnable {
    
    final BookPageView pageView;
    
    PageFinishTask(BookPageView pageView) {
        this.pageView = pageView;
    }
    
    @Override
    public void run() {
        pageView.gestureHelper.clearState();
        pageView.redraw();
        // The listener is called only after the redraw, and it is skipped when null.
        if (null != pageView.finishListener) {
            pageView.finishListener.onFinish();
        }
    }
    
}
