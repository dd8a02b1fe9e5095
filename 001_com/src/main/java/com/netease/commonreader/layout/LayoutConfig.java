/*
 * Mutable holder of a size value and two public flags, compact and singleLine, which are both
 * false by default.
 */
package com.netease.commonreader.layout;

public class LayoutConfig {
    private int size;
    public boolean compact = false;
    public boolean singleLine = false;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
