/*
 * Maps animation progress through a cubic Bézier curve from (0,0) to (1,1) shaped by two control
 * points. getInterpolation steps the curve parameter over 4096 equal steps until the curve's x
 * reaches the input, then returns the curve's y at that step. The step it starts from is kept in
 * cursor between calls, so inputs are expected to rise during a run, and cursor resets to 0 once y
 * passes 0.999. Sharing one instance between animations running at the same time makes them move
 * each other's cursor.
 */
package com.netease.snailread.view.interpolator;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {

    private int cursor = 0;
    private final PointF p1 = new PointF();
    private final PointF p2 = new PointF();

    private BezierInterpolator(float c0x, float c0y, float c1x, float c1y) {
        p1.x = c0x;
        p1.y = c0y;
        p2.x = c1x;
        p2.y = c1y;
    }

    public static BezierInterpolator easeInOut() {
        return BezierInterpolator.create(0.38f, 0f, 0.61f, 1f);
    }

    public static BezierInterpolator easeInOutStrong() {
        return BezierInterpolator.create(0.86f, 0f, 0.07f, 1f);
    }

    public static BezierInterpolator easeOutExpo() {
        return BezierInterpolator.create(0.19f, 1f, 0.22f, 1f);
    }

    public static BezierInterpolator create(float c0x, float c0y, float c1x, float c1y) {
        return new BezierInterpolator(c0x, c0y, c1x, c1y);
    }

    @Override
    public float getInterpolation(float t) {
        double y = 1.0d;
        float tp = t;
        // search the curve parameter whose x reaches t, resuming from the last match
        for (int i = cursor; i < 4096; i++) {
            tp = (1.0f * i) / 4096;
            double x = cubicBezier(tp, 0.0, p1.x, p2.x, 1.0);
            if (x >= t) {
                cursor = i;
                break;
            }
        }
        y = cubicBezier(tp, 0.0, p1.y, p2.y, 1.0);
        // Snapping to 1.0 makes the animation end exactly, and resetting cursor lets the next run
        // start from the beginning of the curve.
        if (y > 0.999) {
            y = 1.0;
            cursor = 0;
        }
        return (float) y;
    }

    /**
     * Bernstein form of a cubic Bézier in one coordinate. Callers pass 0 and 1 as the end points
     * and a control point's x or y as p1 and p2.
     */
    public static double cubicBezier(double t, double p0, double p1, double p2, double p3) {
        return (1.0 - t) * (1.0 - t) * (1.0 - t) * p0
                + 3.0 * t * (1.0 - t) * (1.0 - t) * p1
                + 3.0 * (1.0 - t) * t * t * p2
                + t * t * t * p3;
    }
}
