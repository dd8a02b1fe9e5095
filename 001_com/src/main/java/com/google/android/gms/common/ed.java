/*
 * Passes the given byte array to ByteArrayHolder and overrides its fallback hook with bytes
 * converted by StringToBytes.
 */
package com.google.android.gms.common;

import bytes.ByteArrayHolder;
import bytes.StringToBytes;

final class ed extends ByteArrayHolder {
    ed(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getFallbackBytes() {
        return StringToBytes.toBytes("");
    }
}
