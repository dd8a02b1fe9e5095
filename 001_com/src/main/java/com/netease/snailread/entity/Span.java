/*
 * A mutable text span with public start, end and length, a label, a selected flag and a tag. The
 * three-argument constructor sets selected to false and tag to an empty string, while the no-arg
 * one leaves label and tag null.
 */
package com.netease.snailread.entity;

public class Span {

    public int start;
    public int end;
    public int length;
    public String label;
    public boolean selected;
    public String tag;

    public Span() {
    }

    public Span(int start, int end, int length) {
        this.start = start;
        this.end = end;
        this.length = length;
        selected = false;
        tag = "";
    }
}
