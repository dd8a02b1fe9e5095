/*
 * Copies each animated float from a ValueAnimator into a LottieAnimationView's progress, so the
 * animator's range and duration decide how the animation plays.
 */
package com.netease.snailread.adapter;

import android.animation.ValueAnimator;

import com.airbnb.lottie.LottieAnimationView;

class LottieProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final AnswerActionClickListener parent;

    final LottieAnimationView animationView;
    LottieProgressUpdateListener(AnswerActionClickListener parent, LottieAnimationView animationView) {
        this.parent = parent;
        this.animationView = animationView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds only for float animators such as those from ValueAnimator.ofFloat.
        float value = (float) animation.getAnimatedValue();
        animationView.setProgress(value);
    }
}
