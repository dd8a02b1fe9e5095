/*
 * A ByteData.ByteArrayHolder whose constructor forwards its array upward and whose getBytes
 * returns a ByteData.StringToBytes.convert result.
 */
package com.google.android.gms.common;

final class SecondByteArrayHolder extends ByteData.ByteArrayHolder {
  SecondByteArrayHolder(byte[] val) {
    super(val);
  }

  @Override
  protected byte[] getBytes() {
    return ByteData.StringToBytes.convert("");
  }
}
