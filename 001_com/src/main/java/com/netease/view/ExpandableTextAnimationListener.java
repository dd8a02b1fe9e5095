/*
 * Animator listener for ExpandableTextView. On start it sets the content text alpha to startRatio.
 * On end it clears the animation, clears animating and notifies the expand-state listener.
 */
package com.netease.view;

import android.animation.Animator;

class ExpandableTextAnimationListener implements Animator.AnimatorListener {
    final ExpandableTextView textView;

    ExpandableTextAnimationListener(ExpandableTextView textView) {
        this.textView = textView;
    }


    @Override
    public void onAnimationStart(Animator animation) {
        // 动态改变内容透明度
        ExpandableTextView.setTextAlpha(textView.contentView, textView.startRatio);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        textView.clearAnimation();
        textView.animating = false;
        // 执行自定义事件
        if (textView.expandStateListener != null) {
            // Reports the inverse of expanded, the same value ExpandableTextAnimationUpdater sends
            // on each frame.
            textView.expandStateListener.onExpandStateChanged(textView.contentView, !textView.expanded);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
