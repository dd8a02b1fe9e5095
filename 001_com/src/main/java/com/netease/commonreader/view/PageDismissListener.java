/*
 * Dismiss listener for the page view's dialog. It clears the text selection, redraws the page and
 * drops the activeDialog reference.
 */
package com.netease.commonreader.view;

import android.content.DialogInterface;

class PageDismissListener implements DialogInterface.OnDismissListener {
    
    final BookPageView pageView;
    
    PageDismissListener(BookPageView pageView) {
        this.pageView = pageView;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        pageView.gestureHelper.resetSelection();
        pageView.redraw();
        // This is cleared last, so activeDialog becomes null only after the reset and redraw have
        // been issued.
        pageView.activeDialog = null;
    }
}
