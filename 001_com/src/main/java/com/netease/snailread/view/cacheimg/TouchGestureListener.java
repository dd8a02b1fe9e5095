/*
 * Turns gesture callbacks into pans, zooms and flings of a TouchImageView by changing its matrix
 * and fields directly. Most handlers first call normalizeTranslation, then read currentScale,
 * translateX and translateY, get a bounded offset from the view's static helpers, and then either
 * post-translate or post-scale the matrix and request a redraw, or start a ZoomAnimation or
 * FlingAnimation. The animating flag is shared with the view: onScaleEnd sets it, and scroll and
 * fling return false while it is true. lastFocusX and lastFocusY carry the pinch focus from one
 * onScale call to the next and are cleared in onScaleBegin.
 */
package com.netease.snailread.view.cacheimg;

import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

class TouchGestureListener extends TouchGestureHelper.SimpleGestureListener {

    /**
     * View whose state the callbacks read and change; it must be non-null, since no callback
     * checks it before use.
     */
    private final TouchImageView touchImageView;

    TouchGestureListener(TouchImageView imageView) {
        this.touchImageView = imageView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (null != touchImageView.listener) {
            touchImageView.listener.onSingleTap();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        touchImageView.performLongClick();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Runs first so the translation and scale read below reflect the matrix as it is now.
        touchImageView.normalizeTranslation();

        float initScale = touchImageView.getInitScale();
        // Already at the initial scale: zoom in, otherwise zoom back to the initial scale
        if (!(Math.abs(touchImageView.currentScale - initScale) > 0.01f)) {
            initScale *= 1.5f;
        }
        // Picks the translation that keeps the tapped point fixed at the new scale, e.g. tap x
        // 100, translateX 0, scale 1 to 1.5 gives tapX = 100 - 100 * 1.5 = -50, and 100 * 1.5 - 50
        // = 100.
        float tapX = e.getX() - (e.getX() - touchImageView.translateX) * (initScale / touchImageView.currentScale);
        float tapY = e.getY() - (e.getY() - touchImageView.translateY) * (initScale / touchImageView.currentScale);

        // A zero delta asks computeTranslation only for the correction that brings the target
        // offset within its bounds at the new content size.
        float deltaX = TouchImageView.computeTranslation(touchImageView.getMeasuredWidth(), touchImageView.origWidth * initScale, tapX, 0f);
        float deltaY =TouchImageView.computeTranslation(touchImageView.getMeasuredHeight(), touchImageView.origHeight * initScale, tapY, 0f);
        tapX += deltaX;
        tapY += deltaY;

        // Cancels any running zoom or fling before the new animation takes over the matrix.
        touchImageView.clearAnimation();
        Animation animation = touchImageView.new ZoomAnimation(initScale, tapX, tapY);
        animation.setDuration(300);
        touchImageView.startAnimation(animation);

        if (null != touchImageView.listener) {
            touchImageView.listener.onDoubleTap();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags are ignored while the settle animation started by onScaleEnd is still running.
        if (touchImageView.animating) {
            return false;
        }

        touchImageView.normalizeTranslation();
        float orig = touchImageView.origWidth * touchImageView.currentScale;
        float origHeight = touchImageView.origHeight * touchImageView.currentScale;
        // distanceX and distanceY are the previous minus the current position, so they are negated
        // to make the image follow the finger.
        float deltaX = TouchImageView.computeTranslation(touchImageView.getMeasuredWidth(), orig, touchImageView.translateX, -distanceX);
        float deltaY = TouchImageView.computeTranslation(touchImageView.getMeasuredHeight(), origHeight, touchImageView.translateY, -distanceY);
        touchImageView.matrix.postTranslate(deltaX, deltaY);
        touchImageView.clearAnimation();
        ViewCompat.postInvalidateOnAnimation(touchImageView);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (touchImageView.animating) {
            return false;
        }
        touchImageView.normalizeTranslation();
        // A narrower image pins both limits to its centred offset; a wider one may move between
        // view minus content width and 0, e.g. view 1000 and content 1500 give -500 to 0.
        float centerLeft = (touchImageView.getMeasuredWidth() - touchImageView.origWidth * touchImageView.currentScale) / 2;
        float maxLeft = centerLeft > 0 ? centerLeft : touchImageView.getMeasuredWidth() - touchImageView.origWidth * touchImageView.currentScale;
        float minLeft = centerLeft > 0 ? centerLeft : 0;
        float centerTop = (touchImageView.getMeasuredHeight() - touchImageView.origHeight * touchImageView.currentScale) / 2;
        float maxTop = centerTop > 0 ? centerTop : touchImageView.getMeasuredHeight() - touchImageView.origHeight * touchImageView.currentScale;
        float minTop = centerTop > 0 ? centerTop : 0;
        touchImageView.scroller.fling(Math.round(touchImageView.translateX), Math.round(touchImageView.translateY),
                Math.round(velocityX), Math.round(velocityY), Math.round(maxLeft),
                Math.round(minLeft), Math.round(maxTop), Math.round(minTop));

        touchImageView.clearAnimation();
        Animation flingAnimation = touchImageView.new FlingAnimation();
        // The animation runs as long as the scroller's fling, and its linear interpolator keeps
        // its progress in step with time.
        flingAnimation.setDuration(touchImageView.scroller.getDuration());
        flingAnimation.setInterpolator(new LinearInterpolator());
        touchImageView.startAnimation(flingAnimation);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Without this reset, the first onScale of a new pinch would pan by the distance from the
        // previous pinch's last focus.
        touchImageView.lastFocusX = null;
        touchImageView.lastFocusY = null;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        touchImageView.normalizeTranslation();
        float measuredWidth = touchImageView.origWidth * touchImageView.currentScale;
        float measuredHeight = touchImageView.origHeight * touchImageView.currentScale;

        float focusX = TouchImageView.computeFocusPosition(touchImageView.getMeasuredWidth(), measuredWidth, touchImageView.translateX, detector.getFocusX());
        float focusY = TouchImageView.computeFocusPosition(touchImageView.getMeasuredHeight(), measuredHeight, touchImageView.translateY, detector.getFocusY());

        // Before scaling, moves the image by the change in focus since the previous event, so a
        // two-finger drag pans the image.
        if (null != touchImageView.lastFocusX && null != touchImageView.lastFocusY) {
            float dX = TouchImageView.computeFocusDelta(touchImageView.getMeasuredWidth(), measuredWidth, touchImageView.translateX, focusX - touchImageView.lastFocusX);
            float dY = TouchImageView.computeFocusDelta(touchImageView.getMeasuredHeight(), measuredHeight, touchImageView.translateY, focusY - touchImageView.lastFocusY);
            if (dX != 0 || dY != 0) {
                touchImageView.matrix.postTranslate(dX, dY);
            }
        }

        // The detector's factor is passed with maxScale and minScale so that computeScale can keep
        // the zoom within them.
        float scaleFactor = TouchImageView.computeScale(touchImageView.maxScale, touchImageView.minScale, touchImageView.currentScale, detector.getScaleFactor());
        touchImageView.matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

        touchImageView.lastFocusX = focusX;
        touchImageView.lastFocusY = focusY;
        touchImageView.clearAnimation();
        ViewCompat.postInvalidateOnAnimation(touchImageView);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        touchImageView.normalizeTranslation();
        float orig = touchImageView.origWidth * touchImageView.currentScale;
        float origHeight = touchImageView.origHeight * touchImageView.currentScale;

        float deltaX = TouchImageView.computeTranslation(touchImageView.getMeasuredWidth(), orig, touchImageView.translateX, 0f);
        float deltaY =TouchImageView.computeTranslation(touchImageView.getMeasuredHeight(), origHeight, touchImageView.translateY, 0f);

        // Animates only when either axis is at least 1 pixel off from its corrected position.
        if (!(Math.abs(deltaX) < 1f) || !(Math.abs(deltaY) < 1f)) {
            deltaX += touchImageView.translateX;
            deltaY += touchImageView.translateY;
            touchImageView.clearAnimation();
            Animation animation = touchImageView.new ZoomAnimation(touchImageView.currentScale, deltaX, deltaY);
            animation.setDuration(200);
            touchImageView.startAnimation(animation);
            // Makes onScroll and onFling return false while this animation runs.
            touchImageView.animating = true;
        }
    }
}
