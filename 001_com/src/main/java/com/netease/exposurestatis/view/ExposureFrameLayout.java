/*
 * A FrameLayout that tells its ExposureListener about itself once it has stayed exposed for
 * duration milliseconds. Exposure is driven by window visibility, or, when a detector is set, by
 * checkExposure. checkExposure runs once after the first global layout and whenever a parent such
 * as the exposure RecyclerView forwards it. setExposureVisible keeps the exposed flag and
 * schedules or cancels the delayed notifier. The posted flag marks a report still pending, and the
 * notifier clears it when it fires.
 */
package com.netease.exposurestatis.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.exposurestatis.Exposable;
import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.detector.ExposureDetector;
import com.netease.exposurestatis.detector.ExposureInfo;

public class ExposureFrameLayout extends FrameLayout implements Exposable {

    protected boolean exposed;
    protected int position;
    /**
     * True from scheduling until the notifier runs or exposure is turned off; it lets a pending
     * report be restarted or dropped.
     */
    private boolean posted = false;
    /**
     * When true, window visibility changes are ignored, and only checkExposure or direct calls
     * change exposure.
     */
    private boolean manualCompute;
    private ExposureNotifier notifier = new ExposureNotifier();
    protected int duration = 500;
    private ExposureDetector detector;
    private ExposureListener listener;

    public ExposureFrameLayout(Context context) {
        this(context, null);
    }

    public ExposureFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ExposureFrameLayoutListener(this));
    }

    public void setExposureDuration(int duration) {
        this.duration = duration;
    }

    public void setManulCompute(boolean manulCompute) {
        this.manualCompute = manulCompute;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // With a detector and a visible window the detector decides, so nothing happens here. A
        // hidden window clears exposure even with a detector, unless manual compute is on.
        if (!manualCompute && !isDetectorManaged(visibility)) {
            boolean exposed = visibility == View.VISIBLE;
            setExposureVisible(exposed);
        }
    }

    protected boolean isDetectorManaged(int visibility) {
        return detector != null && visibility == View.VISIBLE;
    }

    public void setExposureDetector(ExposureDetector detector) {
        this.detector = detector;
    }

    public ExposureDetector getDetector() {
        return detector;
    }

    public void setExposureListener(ExposureListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExposureVisible(boolean exposed) {
        // Calling with true again while a report is pending restarts the delay: two calls 300 ms
        // apart give one report 500 ms after the second.
        if (this.exposed != exposed || (exposed && posted)) {
            this.exposed = exposed;
            if (this.exposed) {
                scheduleExposure();
            } else {
                cancelExposure();
            }
        }
        if (!exposed) {
            posted = false;
        }
    }

    protected void scheduleExposure() {
        posted = true;
        // The position is copied into the notifier at scheduling, so a later setPosition does not
        // change a report that is already pending.
        notifier.setPosition(position);
        cancelExposure();
        postDelayed(notifier, duration);
    }

    protected void cancelExposure() {
        removeCallbacks(notifier);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void checkExposure() {
        if (detector != null) {
            ExposureInfo exposureInfo = detector.detect(this);
            // 1: enough of the view is visible, 0: partly visible, otherwise out of range
            switch (exposureInfo.getState()) {
                case 1:
                    // An already exposed view keeps its first position and its pending timer, so
                    // repeated checks do not restart the delay.
                    if (!exposed) {
                        position = exposureInfo.getPosition();
                        setExposureVisible(true);
                    }
                    break;
                case 0:
                    // Partial visibility drops a pending report and clears exposed only then, so a
                    // later full exposure is reported; a report that already fired is kept.
                    if (posted) {
                        setExposureVisible(false);
                    }
                    break;
                default:
                    setExposureVisible(false);
                    break;
            }
        }
    }

    private class ExposureNotifier implements Runnable {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onExposure(ExposureFrameLayout.this, position);
            }
            posted = false;
        }
    }

}
