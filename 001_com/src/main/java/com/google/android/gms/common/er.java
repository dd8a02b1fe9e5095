/*
 * Passes its byte array to ByteArrayHolder and overrides getBytes to return a fixed string literal
 * converted by StringToBytes.
 */
package com.google.android.gms.common;

import util.ByteArrayHolder;
import util.StringToBytes;

final class er extends ByteArrayHolder {
    er(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] getBytes() {
        return StringToBytes.toBytes("");
    }
}
