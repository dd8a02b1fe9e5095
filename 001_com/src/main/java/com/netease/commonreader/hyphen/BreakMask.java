/*
 * Holds one break flag for each gap between adjacent characters, and reports false for positions
 * past the end.
 */
package com.netease.commonreader.hyphen;

/**
 * 将单词切分成字符数组之后，可以发断点的位置连续保存于返回值中
 */
public final class BreakMask {

    final boolean[] breaks;

    public BreakMask(int length) {
        breaks = new boolean[length - 1];
    }

    /**
     * 查询某个位置是否可以发断点
     */
    public boolean isBreakAt(int location) {
        return location < breaks.length && breaks[location];
    }
}
