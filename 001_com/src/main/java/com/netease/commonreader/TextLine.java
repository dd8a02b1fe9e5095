/*
 * Read-only record of one laid-out line: its text, the start and end offsets it covers, its line
 * number and its drawing position.
 */
package com.netease.commonreader;

public class TextLine {
    private int line;
    private float x;
    private float y;
    private String text;
    private int start;
    private int end;

    public TextLine(String text, int start, int end, int line, float x,
                    float y) {
        super();
        this.text = text;
        this.start = start;
        this.end = end;
        this.line = line;
        this.x = x;
        this.y = y;
    }

    /**
     * This shorter constructor leaves start, x and y at their default of 0, so getStart, getX and
     * getY return 0.
     */
    public TextLine(String text, int end, int line) {
        super();
        this.text = text;
        this.end = end;
        this.line = line;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public int getLine() {
        return line;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

}
