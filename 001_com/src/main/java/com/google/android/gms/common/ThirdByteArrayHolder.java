/*
 * Subclasses ByteData.ByteArrayHolder: the array goes to the superclass constructor, and getBytes
 * yields bytes from ByteData.StringToBytes.convert.
 */
package com.google.android.gms.common;

final class ThirdByteArrayHolder extends ByteData.ByteArrayHolder {
  ThirdByteArrayHolder(byte[] val) {
    super(val);
  }

  @Override
  protected byte[] getBytes() {
    return ByteData.StringToBytes.convert("");
  }
}
