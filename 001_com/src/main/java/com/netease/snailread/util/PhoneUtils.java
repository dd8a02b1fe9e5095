package com.netease.snailread.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types on the sign-in and sign-up screens.
 */
public class PhoneUtils {

    /** Mainland mobile numbers: 11 digits starting with 1 and 3..9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** SMS codes are 4 to 6 digits. */
    private static final Pattern SMS_CODE = Pattern.compile("^\\d{4,6}$");

    public static boolean isMobileNumber(String s) {
        return !TextUtils.isEmpty(s) && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return isMobileNumber(s);
    }

    public static boolean isValidPhoneNumber(String s) {
        return isMobileNumber(s);
    }

    public static boolean isEmail(String s) {
        return !TextUtils.isEmpty(s) && EMAIL.matcher(s.trim()).matches();
    }

    /** Passwords are 6 to 16 characters without spaces. */
    public static boolean isValidPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 16 && !s.contains(" ");
    }

    public static boolean isValidSmsCode(String s) {
        return s != null && SMS_CODE.matcher(s).matches();
    }
}
