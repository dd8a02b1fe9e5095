/*
 * Subclass handing its bytes to g_2.bc and overriding b with g_2.a_2.a's result.
 */
package com.google.android.gms.common;

final class ea extends g_2.bc {
	  ea(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected byte[] b() {
      return g_2.a_2.a("");
   }
}
