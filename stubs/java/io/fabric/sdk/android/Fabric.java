package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK (not served by Maven Central): starts the kits handed to it. There
 * is no Fabric service behind it; the crash reports the app keeps go to its own reporter
 * (com.netease.nis.bugrpt).
 */
public final class Fabric {
    private static volatile boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        for (Kit kit : kits) {
            kit.onStart();
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
