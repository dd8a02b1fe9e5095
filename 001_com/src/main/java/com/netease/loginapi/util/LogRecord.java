package com.netease.loginapi.util;

/**
 * The log lines of one API call, kept together so that they can be dumped or dropped as one.
 */
public class LogRecord {
    private final String name;
    private final StringBuilder content = new StringBuilder();
    private long startTime;
    private boolean discarded;

    public LogRecord(String name) {
        this.name = name;
    }

    public LogRecord start() {
        startTime = System.currentTimeMillis();
        content.append('[').append(name).append(']');
        return this;
    }

    public LogRecord append(String format, Object... args) {
        if (!discarded) {
            String line;
            try {
                line = String.format(format, args);
            } catch (Exception e) {
                line = format;
            }
            content.append(' ').append(line);
        }
        return this;
    }

    public void discard() {
        discarded = true;
        content.setLength(0);
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public String getContent() {
        return content.toString() + " (" + (System.currentTimeMillis() - startTime) + "ms)";
    }
}
