/*
 * Runnable that stores in contentPadding the frame's height minus its content view's height, as
 * measured when it runs.
 */
package com.netease.view;

class ExpandableFrameHeightUpdater implements Runnable {
    final ExpandableFrameView frame;

    ExpandableFrameHeightUpdater(ExpandableFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        // 获取高度
        frame.contentPadding = frame.getHeight() - frame.contentView.getHeight();
    }
}
