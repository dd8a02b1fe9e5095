package com.netease.wakeup.model;

/**
 * One app to wake: its package, the signing certificate it must carry (hex of the certificate's
 * MD5), and how long a wake-up counts (milliseconds; 0 means "today").
 */
public class WakeUpOrder {
    private final String packageName;
    private final String signature;
    private final int interval;

    public WakeUpOrder(String packageName, String signature, int interval) {
        this.packageName = packageName;
        this.signature = signature;
        this.interval = interval;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return "WakeUpOrder{" + packageName + "," + signature + "," + interval + "}";
    }
}
