package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;

/**
 * 屏幕尺寸换算。
 */
public class ScreenUtil {
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * getDensity() + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / getDensity() + 0.5f);
    }
}
