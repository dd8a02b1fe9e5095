/*
 * Subclass of g_2.bc that hands its byte array to bc's constructor and overrides b().
 */
package com.google.android.gms.common;

final class gi extends g_2.bc {
   gi(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected byte[] b() {
      return g_2.a_2.a("");
   }
}
