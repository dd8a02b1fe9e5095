/*
 * Animation listener that keeps the BookImageView's textToggleLocked flag set for as long as the
 * animation it is attached to runs: it sets the flag on start and clears it on end, and repeats
 * leave it unchanged.
 */
package com.netease.commonreader.view;

import android.view.animation.Animation;

class BookImageAnimationListener implements Animation.AnimationListener {
    
    final BookImageView imageView;
    
    BookImageAnimationListener(BookImageView imageView) {
        this.imageView = imageView;
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        imageView.textToggleLocked = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        imageView.textToggleLocked = false;
    }
    
}
