package com.google.android.gms.common;

import bytes.ByteArrayHolder;
import bytes.StringToBytes;

/**
 * ByteArrayHolder subclass whose fallback bytes come from an empty string.
 */
final class bx extends ByteArrayHolder {

    bx(byte[] fallback) {
        super(fallback);
    }

    @Override
    protected byte[] fallbackBytes() {
        return StringToBytes.convert("");
    }
}
