package com.netease.nis.bugrpt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nis.bugrpt.crash.CrashRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Limits what the reporter sends: the same crash only once, and at most MOBILE_LIMIT characters a
 * day over mobile data.
 */
public final class UploadQuota {
    public static final long MOBILE_LIMIT = 1024 * 1024;

    private static final String PREFS = "bugrpt_quota";
    private static final String KEY_DAY = "day";
    private static final String KEY_TRAFFIC = "mobile_traffic";
    private static final String KEY_UPLOADED = "uploaded";

    private final SharedPreferences prefs;

    public UploadQuota(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String today = today();
        if (!today.equals(prefs.getString(KEY_DAY, ""))) {
            prefs.edit().putString(KEY_DAY, today).putLong(KEY_TRAFFIC, 0).apply();
        }
    }

    public boolean isMobileLimitReached() {
        return prefs.getLong(KEY_TRAFFIC, 0) >= MOBILE_LIMIT;
    }

    public void addMobileTraffic(int chars) {
        prefs.edit().putLong(KEY_TRAFFIC, prefs.getLong(KEY_TRAFFIC, 0) + chars).apply();
    }

    /** True when a crash with the same text was uploaded before. */
    public boolean isUploaded(CrashRecord record) {
        return prefs.getStringSet(KEY_UPLOADED, new HashSet<String>()).contains(keyOf(record));
    }

    public void markUploaded(CrashRecord record) {
        Set<String> uploaded = new HashSet<>(prefs.getStringSet(KEY_UPLOADED, new HashSet<String>()));
        uploaded.add(keyOf(record));
        prefs.edit().putStringSet(KEY_UPLOADED, uploaded).apply();
    }

    private static String keyOf(CrashRecord record) {
        String info = record.getCrashInfo();
        return record.getExceptionType() + ":" + (info == null ? 0 : info.hashCode());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
