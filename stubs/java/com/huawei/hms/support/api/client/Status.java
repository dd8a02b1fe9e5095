package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Huawei Mobile Services (not served by any registry): a status code; code 0 with a
 * resolution means the pay screen can be opened with startResolutionForResult.
 */
public class Status {
    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        if (resolution == null) {
            throw new IllegalStateException("no resolution");
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
