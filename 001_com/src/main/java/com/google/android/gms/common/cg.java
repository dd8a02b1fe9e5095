/*
 * Extends ByteArrayHolder, passes the constructor's bytes to its superclass, and overrides
 * loadBytes to return StringToBytes output.
 */
package com.google.android.gms.common;

import bytes.ByteArrayHolder;
import bytes.StringToBytes;

final class cg extends ByteArrayHolder {

    cg(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] loadBytes() {
        return StringToBytes.encode("");
    }
}
