/*
 * Extends util.ByteArrayHolder, passing its array up and supplying computeBytes from a literal run
 * through util.StringToBytes.convert.
 */
package com.google.android.gms.common;

final class co extends util.ByteArrayHolder {
    co(byte[] bytes) {
        super(bytes);
    }

    @Override // util.ByteArrayHolder
    protected byte[] computeBytes() {
        return util.StringToBytes.convert("");
    }
}
