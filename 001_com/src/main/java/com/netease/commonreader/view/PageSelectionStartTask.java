/*
 * Runnable, posted 20 ms after a tap on the selection's start handle, that copies the gesture
 * helper's start cursor into the page view and then shows the selection start.
 */
package com.netease.commonreader.view;

class PageSelectionStartTask implements Runnable {
    
    final PageGestureListener gestureListener;
    
    PageSelectionStartTask(PageGestureListener listener) {
        this.gestureListener = listener;
    }
    
    @Override
    public void run() {
        gestureListener.pageView.startCursor = gestureListener.pageView.gestureHelper.getStartCursor();
        gestureListener.pageView.showSelectionStart();
    }
}
