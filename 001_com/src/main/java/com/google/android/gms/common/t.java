/*
 * Passes its constructor byte array up to ByteArrayHolder.
 */
package com.google.android.gms.common;

import internal.ByteArrayHolder;
import internal.StringToBytes;

final class t extends ByteArrayHolder {
    t(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] getBytes() {
        return StringToBytes.toBytes("");
    }
}
