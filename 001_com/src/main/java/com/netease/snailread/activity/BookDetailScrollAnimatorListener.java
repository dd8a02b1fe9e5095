package com.netease.snailread.activity;

import android.animation.ValueAnimator;

class BookDetailScrollAnimatorListener
        implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final BookDetailActivity activity;

    BookDetailScrollAnimatorListener(BookDetailActivity bookdetailactivity) {
        super();
        activity = bookdetailactivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        int value = (Integer) valueanimator.getAnimatedValue();
        activity.contentScrollView.scrollTo(0, value);
    }
}
