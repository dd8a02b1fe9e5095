/*
 * Tracks whether a TimeProgressView's animation is running by setting its animating flag true on
 * start and false on end.
 */
package com.netease.snailread.view;

import android.animation.Animator;

class ProgressAnimatorListener implements Animator.AnimatorListener{
        ProgressAnimatorListener(TimeProgressView view) {
            this.view = view;
        }

        /**
         * Cancel leaves the flag alone. Android's Animator calls onAnimationEnd after a cancel,
         * which clears it.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            view.animating = true;
        }

        final TimeProgressView view;
    }
