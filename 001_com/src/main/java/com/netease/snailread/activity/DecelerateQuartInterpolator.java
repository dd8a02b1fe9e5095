/*
 * Animation curve that moves quickly at first and slowly at the end.
 */
package com.netease.snailread.activity;

import android.view.animation.Interpolator;

final class DecelerateQuartInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // (input - 1)^5 + 1: fast start, slow end
        input -= 1.0f;
        // For example, input 0.5 becomes -0.5, whose fifth power is -0.03125, giving 0.96875.
        return input * (input * input * input * input) + 1.0f;
    }
}
