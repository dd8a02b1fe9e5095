package com.netease.loginapi.util;

/**
 * Constants of the SDK that its native library handed out. The app ships no native part, so they
 * are given here: 2 is the secret used until the key manager is set up, 6 the digest algorithm
 * for key wrapping.
 */
public class NELoginJni {

    public static String getConsts(int index) {
        switch (index) {
            case 2:
                return "ursdk-default-secret";
            case 6:
                return "MD5";
            default:
                return "";
        }
    }
}
