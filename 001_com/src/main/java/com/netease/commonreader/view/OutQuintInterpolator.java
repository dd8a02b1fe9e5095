/*
 * Quintic ease-out curve used as an animation interpolator.
 */
package com.netease.commonreader.view;

import android.view.animation.Interpolator;

/**
 * Represents a quintic ease out function.
 */
final class OutQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float shifted = input - 1.0f;
        // Computes (t-1)^5 + 1. For example, t=0 gives 0, t=1 gives 1 and t=0.5 gives 1-0.03125 =
        // 0.96875, so most of the motion happens early.
        return shifted * (shifted * shifted * shifted * shifted) + 1.0f;
    }
    
}
