package com.netease.snailread.view.book;

import android.view.animation.Animation;

/**
 * End of the catalog's fade-out: the catalog view is hidden and page jumps are allowed again.
 */
class TouchGestureHelper implements Animation.AnimationListener {
    final BookTocView tocView;

    TouchGestureHelper(BookTocView tocView) {
        this.tocView = tocView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        tocView.jumpDisabled = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        tocView.setVisibility(android.view.View.GONE);
        tocView.jumpDisabled = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
