package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Crashlytics (not served by Maven Central): keeps the keys and user name the app
 * sets; nothing is sent anywhere.
 */
public class Crashlytics extends Kit {
    private static final Map<String, String> values = new LinkedHashMap<>();
    private static volatile String userName = "";

    @Override
    protected void onStart() {
    }

    public static void setString(String key, String value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    public static String getString(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    public static void setUserName(String name) {
        userName = name == null ? "" : name;
    }

    public static String getUserName() {
        return userName;
    }
}
