/*
 * Computes, for one view, its position and visibility state as an ExposureInfo.
 */
package com.netease.exposurestatis.detector;

import android.view.View;

public interface ExposureDetector {

    ExposureInfo detect(View view);
}
