/*
 * Subclass of g_2.bc that passes its payload to the parent and overrides b().
 */
package com.google.android.gms.common;

final class fj extends g_2.bc {

    fj(byte[] payload) {
        super(payload);
    }

    @Override
    protected byte[] b() {
        // b() returns the result of g_2.a_2.a called with an empty string.
        return g_2.a_2.a("");
    }
}
