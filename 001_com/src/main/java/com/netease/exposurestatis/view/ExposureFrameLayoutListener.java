/*
 * One-shot global layout listener: on the first layout pass it unregisters itself and runs the
 * layout's checkExposure, so detection happens after layout.
 */
package com.netease.exposurestatis.view;

import android.view.ViewTreeObserver;

class ExposureFrameLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ExposureFrameLayout layout;

    ExposureFrameLayoutListener(ExposureFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = layout.getViewTreeObserver();
        observer.removeGlobalOnLayoutListener(this);
        layout.checkExposure();
    }
}
