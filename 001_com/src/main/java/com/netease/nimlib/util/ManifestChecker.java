package com.netease.nimlib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查一个组件是否在 AndroidManifest 中声明。
 */
public final class ManifestChecker {
    public static final class Result {
        public final boolean configured;

        Result(boolean configured) {
            this.configured = configured;
        }
    }

    public static Result checkComponent(Context context, Class<?> clazz) {
        boolean configured;
        try {
            ComponentName name = new ComponentName(context, clazz);
            PackageManager pm = context.getPackageManager();
            configured = pm.getServiceInfo(name, 0) != null;
        } catch (Exception e) {
            configured = false;
        }
        return new Result(configured);
    }
}
