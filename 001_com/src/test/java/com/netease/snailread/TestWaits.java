package com.netease.snailread;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Waits of the tests for what the app's background threads and the back-end stand-in bring about,
 * running the main looper meanwhile. Bounded by time, long enough for a slow machine; a condition
 * that is met ends the wait at once.
 */
public final class TestWaits {
    private static final long LIMIT_MILLIS = 30000;

    private TestWaits() {
    }

    /** Runs what is due on the main looper until done holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, Duration.ZERO);
    }

    /** As waitFor, moving the clock on as well, so that delayed posts and frames come due. */
    public static void waitForWithClock(Callable<Boolean> done) throws Exception {
        waitFor(done, Duration.ofMillis(20));
    }

    private static void waitFor(Callable<Boolean> done, Duration step) throws Exception {
        long end = System.currentTimeMillis() + LIMIT_MILLIS;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue("timed out", done.call());
    }
}
