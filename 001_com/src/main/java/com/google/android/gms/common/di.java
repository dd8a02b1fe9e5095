/*
 * Extends g_2.bc, handing its constructor's byte array to the parent unchanged and overriding b().
 */
package com.google.android.gms.common;

final class di extends g_2.bc {
    di(byte[] bArr) {
        super(bArr);
    }

    @Override 
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
