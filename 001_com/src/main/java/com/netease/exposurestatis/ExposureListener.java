/*
 * Callback that receives the exposed view and the position it reports.
 */
package com.netease.exposurestatis;

import android.view.View;

public interface ExposureListener {
    void onExposure(View view, int position);
}
