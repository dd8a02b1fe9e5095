package com.huawei.hms.api;

import android.app.Activity;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  whether HMS problems can be fixed by the user. No error is resolvable here. */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
