/*
 * Animation listener whose only effect is to call reset on its BookImageView when the animation
 * ends. Its start and repeat callbacks do nothing, so the view is left untouched while the
 * animation plays.
 */
package com.netease.commonreader.view;

import android.view.animation.Animation;

class ImageAnimationEndListener implements Animation.AnimationListener {
    
    final BookImageView imageView;
    
    ImageAnimationEndListener(BookImageView imageView) {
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
        imageView.reset();
    }
    
}
