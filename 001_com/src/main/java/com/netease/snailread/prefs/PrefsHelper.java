package com.netease.snailread.prefs;

/**
 * The phone numbers the user signed in with, offered again on the sign-in screen; kept by
 * AppPreferences in its phone-account slots (unset slots read as null).
 */
public class PrefsHelper {

    public static String[] getPhoneHistory() {
        return AppPreferences.getHistoryPhoneAccounts();
    }

    public static void savePhoneHistory(String[] phones) {
        AppPreferences.setHistoryPhoneAccounts(phones);
    }
}
