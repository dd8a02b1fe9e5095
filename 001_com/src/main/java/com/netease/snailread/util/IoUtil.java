package com.netease.snailread.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams without caring whether closing fails.
 */
public class IoUtil {

    /** Closes each non-null stream; a failure to close one does not stop the others. */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
