/*
 * Subclass of g_2.bc that passes its byte array to the parent and overrides b().
 */
package com.google.android.gms.common;

final class dj extends g_2.bc {
    dj(byte[] bArr) {
        super(bArr);
    }

    @Override 
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
