package com.netease.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Facts about the platform and the installed app build.
 */
public class BuildInfo {
    /** The platform's API level. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The platform's API level, as {@link #getSdkVersion()}. */
    public static int getVersion() {
        return getSdkVersion();
    }

    /** The app's versionName, or "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
