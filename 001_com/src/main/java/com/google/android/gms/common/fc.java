/*
 * Subclasses g_2.bc, passes the constructor's byte array to super, and overrides b to return
 * g_2.a_2.a output.
 */
package com.google.android.gms.common;

final class fc extends g_2.bc {
    fc(byte[] b2) {
        super(b2);
    }

    @Override
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
