package com.netease.loginapi.image;

/**
 * The SDK's picture helper (captcha images). The app loads none through it, so destroying it has
 * nothing to free.
 */
public class Image {
    public static void destroy() {
    }
}
