/*
 * Runnable that stores in contentHeight the text view's height minus its content view's height,
 * the amount ExpandableTextAnimationUpdater subtracts on each frame.
 */
package com.netease.view;

class ExpandableTextHeightUpdater implements Runnable {
    final ExpandableTextView textView;

    ExpandableTextHeightUpdater(ExpandableTextView textView) {
        this.textView = textView;
    }

    @Override
    public void run() {
        // 获取高度
        textView.contentHeight = textView.getHeight() - textView.contentView.getHeight();
    }
}
