/*
 * Runnable, posted 20 ms after a tap on the selection's end handle, that copies the gesture
 * helper's end cursor into the page view and then shows it.
 */
package com.netease.commonreader.view;

class PageSelectionEndTask implements Runnable {
    
    final PageGestureListener gestureListener;
    
    PageSelectionEndTask(PageGestureListener listener) {
        this.gestureListener = listener;
    }
    
    @Override
    public void run() {
        gestureListener.pageView.endCursor = gestureListener.pageView.gestureHelper.getEndCursor();
        gestureListener.pageView.showSelectionEnd();
    }
}
