/*
 * Holds a fixed start and end time plus a position that setPosition can move. hasRange is true
 * only when end is strictly after start; for example, start 10 and end 10 give false. copy makes a
 * separate instance, so moving its position leaves the original unchanged.
 */
package com.netease.snailread.entity;

public class TimeRange {

    private final long start;
    private long position;
    private final long end;

    public TimeRange(long start, long position, long end) {
        this.start = start;
        this.position = position;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public long getEnd() {
        return end;
    }

    public boolean hasRange() {
        return end > start;
    }

    public TimeRange copy() {
        return new TimeRange(start, position, end);
    }
}
