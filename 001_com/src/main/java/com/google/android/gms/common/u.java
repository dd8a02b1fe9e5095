/*
 * Passes its constructor byte array up to ByteArrayHolder.
 */
package com.google.android.gms.common;

import internal.ByteArrayHolder;
import internal.StringToBytes;

final class u extends ByteArrayHolder {
    u(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] getBytes() {
        return StringToBytes.toBytes("");
    }
}
