/*
 * Extends g_2.bc; its constructor forwards the given bytes upward, and b() is overridden.
 */
package com.google.android.gms.common;

final class dk extends g_2.bc {
    dk(byte[] bArr) {
        super(bArr);
    }

    @Override 
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
