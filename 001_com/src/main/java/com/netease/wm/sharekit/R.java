package com.netease.wm.sharekit;

public final class R {

    public static final class color {
        public static final int activity_transparent = 0x7f0d0048;
    }

    public static final class string {
        public static final int app_name = 0x7f0801ce;
    }

    public static final class style {
        public static final int ActivityNoTitle = 0x7f0a00ae;
        public static final int ActivityTransparent = 0x7f0a00af;
    }
}
