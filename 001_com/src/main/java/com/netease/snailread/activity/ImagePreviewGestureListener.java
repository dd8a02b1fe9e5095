/*
 * Turns gestures on ImagePreviewActivity into actions: a confirmed single tap closes the activity
 * when consumeTouch accepts the event, and a long press opens the menu.
 */
package com.netease.snailread.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImagePreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ImagePreviewActivity activity;

    ImagePreviewGestureListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (activity.consumeTouch(e)) {
            activity.finish();
        }
        // The superclass result is returned whether or not the activity was finished.
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        activity.showMenu();
    }
}
