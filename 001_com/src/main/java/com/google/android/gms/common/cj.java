/*
 * Subclasses ByteArrayHolder, forwarding given bytes to super and answering loadBytes with bytes
 * encoded by StringToBytes.
 */
package com.google.android.gms.common;

import bytes.ByteArrayHolder;
import bytes.StringToBytes;

final class cj extends ByteArrayHolder {

    cj(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] loadBytes() {
        return StringToBytes.encode("");
    }
}
