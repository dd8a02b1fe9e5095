/*
 * Hands its constructor array to util.ByteArrayHolder and overrides computeBytes with a string
 * literal converted through util.StringToBytes.
 */
package com.google.android.gms.common;

final class cn extends util.ByteArrayHolder {
    cn(byte[] bytes) {
        super(bytes);
    }

    @Override // util.ByteArrayHolder
    protected byte[] computeBytes() {
        return util.StringToBytes.convert("");
    }
}
