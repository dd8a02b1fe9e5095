/*
 * Final ByteArrayHolder subclass whose constructor hands its byte array straight to the
 * superclass.
 */
package com.google.android.gms.common;

import bytes.ByteArrayHolder;
import bytes.StringToBytes;

final class go extends ByteArrayHolder {
    go(byte[] emptybytessecond) {
        super(emptybytessecond);
    }

    /**
     * Overrides the superclass hook to produce bytes via StringToBytes.convert.
     */
    @Override // bytes.ByteArrayHolder
    protected byte[] loadBytes() {
        return StringToBytes.convert("");
    }
}
