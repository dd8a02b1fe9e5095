/*
 * Stores the given array through ByteArrayHolder; getBytes ignores it and converts a constant
 * string with StringToBytes.
 */
package com.google.android.gms.common;

import util.ByteArrayHolder;
import util.StringToBytes;

final class et extends ByteArrayHolder {
    et(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] getBytes() {
        return StringToBytes.toBytes("");
    }
}
