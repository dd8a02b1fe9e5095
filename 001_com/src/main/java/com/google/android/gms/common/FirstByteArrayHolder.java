/*
 * Extends ByteData.ByteArrayHolder, passing the given array to the superclass and producing
 * getBytes through ByteData.StringToBytes.convert.
 */
package com.google.android.gms.common;

final class FirstByteArrayHolder extends ByteData.ByteArrayHolder {
  FirstByteArrayHolder(byte[] val) {
    super(val);
  }

  @Override
  protected byte[] getBytes() {
    return ByteData.StringToBytes.convert("");
  }
}
