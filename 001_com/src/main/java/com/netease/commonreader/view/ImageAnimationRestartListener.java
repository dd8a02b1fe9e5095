/*
 * Animation listener that, when its animation ends, schedules an AnimationRestartTask on the
 * BookImageView's handler so that showFullBitmap runs about 200 ms later.
 */
package com.netease.commonreader.view;

import android.view.animation.Animation;

class ImageAnimationRestartListener implements Animation.AnimationListener {
    
    final BookImageView imageView;
    
    ImageAnimationRestartListener(BookImageView imageView) {
        this.imageView = imageView;
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The task goes through the handler, so showFullBitmap runs after the delay on that
        // handler's thread and not inside this callback.
        imageView.handler.postDelayed(new AnimationRestartTask(this), 200);
    }
}
