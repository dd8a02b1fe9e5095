package com.netease.mobidroid;

import com.netease.mobidroid.util.LogUtil2;

/**
 * Upload triggers and switches of the tracker: events are uploaded once more than the bulk size
 * are stored, and at the latest one flush interval after an event.
 */
public final class DAConfig {
    private static final DAConfig INSTANCE = new DAConfig();

    private int flushBulkSize = 30;
    private long flushInterval = 60 * 1000L;
    private boolean logEnabled;
    private boolean debugEnabled;

    private DAConfig() {
    }

    public static DAConfig getInstance() {
        return INSTANCE;
    }

    /** A size of 0 or less switches the count trigger off. */
    public void setFlushBulkSize(int size) {
        flushBulkSize = size;
    }

    /** An interval of 0 or less switches the time trigger off. */
    public void setFlushInterval(long interval) {
        flushInterval = interval;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        LogUtil2.setEnabled(enabled);
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /** The page tracking switch. */
    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isUploadByCountEnabled() {
        return flushBulkSize > 0;
    }

    public int getUploadCountThreshold() {
        return flushBulkSize;
    }

    public boolean isUploadByTimeEnabled() {
        return flushInterval > 0;
    }

    public long getUploadInterval() {
        return flushInterval;
    }
}
