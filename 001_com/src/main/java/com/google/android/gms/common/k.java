/*
 * Holds a byte array through ByteArrayHolder and supplies computed bytes from a constant string.
 */
package com.google.android.gms.common;

final class k extends internal.ByteArrayHolder {

  k(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected byte[] computeBytes() {
    return internal.StringToBytes.convert("");
  }
}
