package com.netease.snailread.util;

/**
 * The status bar helper under the name some screens use; see StatusBarUtils.
 */
public class StatusBarUtil extends StatusBarUtils {
}
