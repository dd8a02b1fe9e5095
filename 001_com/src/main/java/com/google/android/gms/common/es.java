/*
 * Hands its byte array to ByteArrayHolder, while getBytes returns StringToBytes output for a
 * constant literal.
 */
package com.google.android.gms.common;

import util.ByteArrayHolder;
import util.StringToBytes;

final class es extends ByteArrayHolder {
    es(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] getBytes() {
        return StringToBytes.toBytes("");
    }
}
