package com.netease.nis.bugrpt.util;

/**
 * What a report body holds, which decides where it is sent.
 */
public final class UploadType {
    public static final int CRASH_LOG = 1;
    public static final int START_UP_INFO = 2;

    private UploadType() {
    }
}
