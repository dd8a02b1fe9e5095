/*
 * Drives each frame of ExpandableTextView's height animation. The animated integer becomes the
 * animated view's height and caps the content view's max height; the text fades toward full alpha
 * and progress goes to the owner's listener.
 */
package com.netease.view;

import android.animation.ValueAnimator;

class ExpandableTextAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final ExpandableTextView.ExpandableTextAnimationHolder holder;
    final ExpandableTextView view;

    ExpandableTextAnimationUpdater(ExpandableTextView.ExpandableTextAnimationHolder holder, ExpandableTextView view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 获得对应的尺寸
        int value = (Integer) animation.getAnimatedValue();
        // 更新最大高度
        holder.owner.contentView.setMaxHeight(value - holder.owner.contentHeight);
        // 动态改变内容透明度
        if (Float.compare(holder.owner.startRatio, 1.0f) != 0) {
            // Alpha grows linearly from startRatio to 1: startRatio 0.4, startHeight 100,
            // endHeight 300 and value 200 give 0.4 + 0.5 × 0.6 = 0.7.
            ExpandableTextView.setTextAlpha(holder.owner.contentView, holder.owner.startRatio + (float) (value - holder.startHeight) / (holder.endHeight - holder.startHeight) * (1.0f - holder.owner.startRatio));
        }
        // 更新控件尺寸
        holder.animatedView.getLayoutParams().height = value;
        // 强制刷新尺寸
        holder.animatedView.requestLayout();
        // 执行自定义变换事件
        if (holder.owner.expandStateListener != null) {
            holder.owner.expandStateListener.onExpandStateUpdate(holder.owner.contentView, !holder.owner.expanded);
        }
    }
}
