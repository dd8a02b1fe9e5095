/*
 * Runnable that ImageAnimationRestartListener posts 200 ms after its animation ends, so that the
 * listener's BookImageView then calls showFullBitmap.
 */
package com.netease.commonreader.view;

class AnimationRestartTask implements Runnable {
    
    final ImageAnimationRestartListener animationListener;
    
    AnimationRestartTask(ImageAnimationRestartListener listener) {
        this.animationListener = listener;
    }
    
    @Override
    public void run() {
        animationListener.imageView.showFullBitmap();
    }
    
}
