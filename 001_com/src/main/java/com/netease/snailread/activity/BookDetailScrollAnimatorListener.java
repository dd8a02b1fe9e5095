/*
 * Drives the content scroll view from a ValueAnimator: each animation frame scrolls it vertically
 * to the animated value.
 */
package com.netease.snailread.activity;

import android.animation.ValueAnimator;

class BookDetailScrollAnimatorListener
        implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final BookDetailActivity activity;

    BookDetailScrollAnimatorListener(BookDetailActivity bookDetailActivity) {
        super();
        activity = bookDetailActivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values, or this cast fails.
        int value = (Integer) animator.getAnimatedValue();
        activity.contentScrollView.scrollTo(0, value);
    }
}
