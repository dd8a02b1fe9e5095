package com.google.android.gms.common;

import android.content.Intent;

/** Carries a connection status code together with a message and an intent. */
public class ConnectionStatusException extends e_2 {
  private final int connectionStatusCode;

  ConnectionStatusException(int connectionStatusCode, String message, Intent pendingIntent) {
    super(message, pendingIntent);
    this.connectionStatusCode = connectionStatusCode;
  }

  public int getConnectionStatusCode() {
    return connectionStatusCode;
  }
}
