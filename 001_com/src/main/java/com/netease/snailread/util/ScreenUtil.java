package com.netease.snailread.util;

/**
 * Screen sizes under the name some screens use; see DeviceUtil.
 */
public class ScreenUtil extends DeviceUtil {
}
