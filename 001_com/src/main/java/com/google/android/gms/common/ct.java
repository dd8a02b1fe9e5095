/*
 * Subclass of util.ByteArrayHolder whose computeBytes returns the util.StringToBytes conversion of
 * a string literal.
 */
package com.google.android.gms.common;

final class ct extends util.ByteArrayHolder {
    ct(byte[] bytes) {
        super(bytes);
    }

    @Override // util.ByteArrayHolder
    protected byte[] computeBytes() {
        return util.StringToBytes.convert("");
    }
}
