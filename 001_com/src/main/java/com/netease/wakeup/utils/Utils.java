package com.netease.wakeup.utils;

import android.content.Context;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Helpers of the wake-up library.
 */
public final class Utils {
    /** A fetched order list is used again for this long before the config is fetched anew. */
    public static final long CACHE_TIME = 24 * 60 * 60 * 1000L;

    private static final String CHECKSUM_SALT = "com.netease.wakeup";

    private Utils() {
    }

    /** Hex MD5 of the first signing certificate, or null when there is none. */
    public static String getSignatureString(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        return md5Hex(signatures[0].toByteArray());
    }

    /**
     * The config server sends the order list as Base64 text of its UTF-8 JSON; this gives the JSON
     * back. Text that is not Base64 throws IllegalArgumentException.
     */
    public static String decrypt(byte[] content) {
        if (content == null) {
            return null;
        }
        byte[] plain = Base64.decode(content, Base64.DEFAULT);
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "unknown" : id;
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** True while a cache written at cacheTime (milliseconds) is younger than CACHE_TIME. */
    public static boolean isCacheFresh(long cacheTime) {
        long age = System.currentTimeMillis() - cacheTime;
        return age >= 0 && age < CACHE_TIME;
    }

    /** The checksum kept beside each wake-up row, so a row edited by hand no longer counts. */
    public static String calcChecksum(String packageName, long time) {
        return md5Hex((CHECKSUM_SALT + "|" + packageName + "|" + time).getBytes(StandardCharsets.UTF_8));
    }

    /** True when the time (milliseconds) falls on the current local day. */
    public static boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
