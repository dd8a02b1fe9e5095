/*
 * Contract for views whose exposure can be set directly or recomputed on demand.
 */
package com.netease.exposurestatis;

public interface Exposable {
    void setExposureVisible(boolean visible);

    void checkExposure();
}
