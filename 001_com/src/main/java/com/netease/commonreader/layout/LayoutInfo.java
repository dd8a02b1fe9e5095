/*
 * Plain mutable record that pairs an index range with descriptive fields and an arbitrary payload.
 */
package com.netease.commonreader.layout;

public class LayoutInfo {

    public int startIndex;
    public int endIndex;
    public String label;
    public String key;
    public int kind;
    public float ratio;
    public Object payload;
}
