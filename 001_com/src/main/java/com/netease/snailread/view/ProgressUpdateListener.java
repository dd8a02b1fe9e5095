/*
 * Copies each frame's animated value into the view's rotation and invalidates the view so onDraw
 * repaints at the new angle.
 */
package com.netease.snailread.view;

import android.animation.ValueAnimator;

class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        ProgressUpdateListener(TimeProgressView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator must produce Float values, or the cast throws. The fraction is
            // truncated, so 45.9 becomes 45.
            view.rotation = (int) (float) ((Float) animation.getAnimatedValue());
            view.invalidate();
        }

        final TimeProgressView view;
    }
