/*
 * Animation listener for ExpandableFrameView. At start it sets the content view to the frame's
 * minAlpha. At end it clears the animation, resets intercepting and notifies the expand-state
 * listener.
 */
package com.netease.view;

import android.view.animation.Animation;

class ExpandableFrameAnimationListener implements Animation.AnimationListener {
    final ExpandableFrameView frame;

    ExpandableFrameAnimationListener(ExpandableFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // 动态改变内容透明度
        ExpandableFrameView.setViewAlpha(frame.contentView, frame.minAlpha);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        frame.clearAnimation();
        // 设置状态
        frame.intercepting = false;
        // 执行自定义事件
        if (frame.expandStateListener != null) {
            // The state passed is the inverse of frame.expanded as read at this moment.
            frame.expandStateListener.onExpandStateChanged(frame.contentView, !frame.expanded);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
