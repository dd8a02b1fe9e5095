/*
 * Holds a flag with create, end and last times plus an enabled switch that setEnabled can change.
 * Availability depends on both enabled and how endTime compares with createTime. copy returns a
 * separate instance, so toggling enabled on the copy leaves the original unchanged.
 */
package com.netease.snailread.entity;

public class ExpirableFlag {

    private final long createTime;
    private long endTime;
    private long lastTime;
    private boolean enabled;

    public ExpirableFlag(long createTime, long endTime, long lastTime, boolean enabled) {
        this.createTime = createTime;
        this.endTime = endTime;
        this.lastTime = lastTime;
        this.enabled = enabled;
    }

    public long getCreateTime() {
        return createTime;
    }

    // never available once the end time lies past the create time
    public boolean isAvailable() {
        // Example: with createTime 100 and enabled true, endTime 100 gives true, while endTime 101
        // gives false whatever enabled holds.
        return endTime > createTime ? false : enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ExpirableFlag copy() {
        return new ExpirableFlag(createTime, endTime, lastTime, enabled);
    }

    public boolean isValid() {
        return isAvailable();
    }
}
