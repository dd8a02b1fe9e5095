package com.netease.snailread.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.common.AppContext;

/**
 * The phone numbers the user signed in with, newest first, offered again on the sign-in screen.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "login_history";
    private static final String KEY_PHONE_HISTORY = "phone_history";
    private static final String SEPARATOR = ";";

    private static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved numbers in their saved order; an empty array when there are none. */
    public static String[] getPhoneHistory() {
        String value = getPrefs().getString(KEY_PHONE_HISTORY, "");
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        return value.split(SEPARATOR);
    }

    /** Replaces the saved numbers; null and empty entries are left out. */
    public static void savePhoneHistory(String[] phones) {
        StringBuilder sb = new StringBuilder();
        if (phones != null) {
            for (String phone : phones) {
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(phone);
            }
        }
        SharedPreferencesCompat.applyOrCommit(getPrefs().edit().putString(KEY_PHONE_HISTORY, sb.toString()));
    }
}
