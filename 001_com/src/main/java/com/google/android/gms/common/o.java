/*
 * Holds a byte array through ByteArrayHolder and supplies computed bytes from a constant string.
 */
package com.google.android.gms.common;

final class o extends internal.ByteArrayHolder {

  o(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected byte[] computeBytes() {
    return internal.StringToBytes.convert("");
  }
}
