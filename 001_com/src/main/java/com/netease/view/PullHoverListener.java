/*
 * Callbacks for raw touch dispatch, and for whether a PullHoverScrollView may currently be pulled
 * down or up.
 */
package com.netease.view;

import android.view.MotionEvent;
import android.view.View;

public interface PullHoverListener {
    boolean onDispatchTouchEvent(MotionEvent ev);

    boolean canPullDown(PullHoverScrollView scrollView, View contentView);

    boolean canPullUp(PullHoverScrollView scrollView, View headerView, View contentView);
}
