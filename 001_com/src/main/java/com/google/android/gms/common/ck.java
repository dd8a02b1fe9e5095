/*
 * A ByteArrayHolder subclass that hands constructor bytes to super and implements loadBytes
 * through StringToBytes.encode.
 */
package com.google.android.gms.common;

import bytes.ByteArrayHolder;
import bytes.StringToBytes;

final class ck extends ByteArrayHolder {

    ck(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] loadBytes() {
        return StringToBytes.encode("");
    }
}
