/*
 * Hands its constructor bytes to g_2.bc and overrides b() to return whatever g_2.a_2.a produces
 * for a fixed argument, matching fe and ff.
 */
package com.google.android.gms.common;

final class fg extends g_2.bc {
    fg(byte[] bytes) {
        super(bytes);
    }
    @Override
    protected byte[] b() {
        return g_2.a_2.a("");
    }
}
