/*
 * Subclass of g_2.bc that passes its constructor bytes to the superclass and overrides b() to
 * return the result of g_2.a_2.a on a fixed argument.
 */
package com.google.android.gms.common;

final class fe extends g_2.bc {
    fe(byte[] bytes) {
        super(bytes);
    }
    @Override
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
