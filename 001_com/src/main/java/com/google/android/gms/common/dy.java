package com.google.android.gms.common;

/**
 * Byte-array holder whose fixed value is produced by {@code g_2.a_2.a}.
 */
final class dy extends g_2.bc {
    dy(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
