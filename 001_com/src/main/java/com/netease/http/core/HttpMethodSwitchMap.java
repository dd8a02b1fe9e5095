/*
 * Builds a lookup table from each HttpMethod2 constant's ordinal to a fixed case number, GET 1
 * through PUT 6, for use in switch statements. The array is sized to the enum, so any constant not
 * listed keeps 0.
 */
package com.netease.http.core;

class HttpMethodSwitchMap {
    // maps HttpMethod2 ordinals to switch case numbers
    static final int[] METHOD_SWITCH_MAP = new int[HttpMethod2.values().length];

    static {
        // Each assignment sits in its own try. A constant missing from the loaded enum raises
        // NoSuchFieldError, which only leaves that slot at 0 while the other entries still get
        // filled.
        try {
            METHOD_SWITCH_MAP[HttpMethod2.GET
                    .ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_SWITCH_MAP[HttpMethod2.HEAD
                    .ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_SWITCH_MAP[HttpMethod2.OPTIONS
                    .ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_SWITCH_MAP[HttpMethod2.DELETE
                    .ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_SWITCH_MAP[HttpMethod2.POST
                    .ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_SWITCH_MAP[HttpMethod2.PUT
                    .ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
