package com.netease.nis.bugrpt.user;

import android.util.Pair;

/**
 * Sends one report body to the crash server and gives back the HTTP status and the answer text.
 */
public abstract class AbstractNetClient {
    public abstract Pair<Integer, String> send(String url, String body, int timeoutMillis);
}
