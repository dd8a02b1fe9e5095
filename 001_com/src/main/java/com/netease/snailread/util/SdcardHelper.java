package com.netease.snailread.util;

/**
 * Storage checks at start: logs where the app keeps its files and whether it may write there
 * (on a worker thread; see FileCheckTask).
 */
public class SdcardHelper {

    public static void init() {
        FileUtil2.startFileCheck();
    }
}
