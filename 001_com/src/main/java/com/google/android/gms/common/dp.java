/*
 * Holds a byte array, which the constructor hands to ByteArrayHolder.
 */
package com.google.android.gms.common;

import bytedata.ByteArrayHolder;
import bytedata.StringToBytes;

final class dp extends ByteArrayHolder {

  dp(byte[] bytes) {
    super(bytes);
  }

  @Override  // bytedata.ByteArrayHolder
  protected byte[] getBytes() {
    return StringToBytes.convert("");
  }
}
