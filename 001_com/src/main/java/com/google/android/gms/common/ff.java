/*
 * Same shape as fe: hands the given bytes to g_2.bc and answers b() with the bytes g_2.a_2.a
 * returns for a fixed argument.
 */
package com.google.android.gms.common;

final class ff extends g_2.bc {
    ff(byte[] bytes) {
        super(bytes);
    }
    @Override
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
