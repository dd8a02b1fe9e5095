package com.netease.snailread.util;

/**
 * Screen sizes under the name the start screens use; see DeviceUtil.
 */
public class DisplayUtils extends DeviceUtil {
}
