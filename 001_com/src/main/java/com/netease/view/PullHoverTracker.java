/*
 * Tracks a drag. startTracking saves the start point and the current direction. Each onMove turns
 * the step since the previous point into deltaX and a damped deltaY. Callers set a sign-coded
 * direction: positive is pulling down, negative is pulling up and zero is idle. startTracking
 * should run before the first onMove so the first step is measured from the gesture's own start.
 * applyDrag, setDelta and onDirectionChanged are hooks that subclasses can override.
 */
package com.netease.view;

import android.graphics.PointF;

/**
 * Pull hover handler.
 *
 */
public class PullHoverTracker {

    /**
     * 保存上一次 touch 位置
     */
    private PointF lastPoint = new PointF();

    /**
     * 记录 view 横向的位移
     */
    private float deltaX;

    /**
     * 记录 view 纵向的位移
     */
    private float deltaY;

    /**
     * 当前处理方向
     */
    private int direction = 0;

    /**
     * 上一次处理方向
     */
    private int previousDirection = 0;

    /**
     * 刚开始处理的方向
     */
    private int startDirection = 0;

    /**
     * 黏性系数，作用于纵向位移
     */
    private float damping = 0.6F;

    /**
     * 是否正在处理拖动
     */
    private boolean tracking = false;

    private int threshold = 0;


    public boolean isTracking() {
        return tracking;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    public void stopTracking() {
        tracking = false;
    }

    protected void applyDrag(float eventX, float eventY, float distanceX, float distanceY) {
        // Only the vertical step is damped: a 10 px move with damping 0.6 gives deltaY 6, while
        // deltaX keeps the full horizontal step.
        setDelta(distanceX, distanceY * damping);
    }

    public void startTracking(float x, float y) {
        tracking = true;
        // 记录刚开始的状态
        startDirection = direction;
        lastPoint.set(x, y);
    }

    public final void onMove(float eventX, float eventY) {
        // Deltas are per event, not cumulative: y moving through 100, 120 and 130 gives raw steps
        // of 20 then 10.
        applyDrag(eventX, eventY, eventX - lastPoint.x, eventY - lastPoint.y);
        lastPoint.set(eventX, eventY);
    }

    protected void setDelta(float dx, float dy) {
        deltaX = dx;
        deltaY = dy;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public int getPreviousDirection() {
        return previousDirection;
    }

    public int getDirection() {
        return direction;
    }

    public final void setDirection(int value) {
        // previousDirection is overwritten even when the value repeats, and the hook runs after
        // both fields are updated.
        previousDirection = this.direction;

        this.direction = value;
        onDirectionChanged(value, previousDirection);
    }

    protected void onDirectionChanged(int currValue, int prevValue) {

    }

    public int getCurrentDirection() {
        return direction;
    }

    public boolean isPullingDown() {
        return direction > 0;
    }

    public boolean isPullingUp() {
        return direction < 0;
    }

    public boolean isDirectionChanged() {
        return direction != startDirection;
    }

    public boolean isIdle() {
        return direction == 0;
    }

    public boolean isDirection(int value) {
        return direction == value;
    }

    public boolean isNegative(int value) {
        return value < 0;
    }
}
