package com.netease.loginapi.library;

/**
 * Receives the notice ("compatMsg") that the server adds to an answer for an outdated client.
 */
public interface CompatMessage {
    void inform(String message);
}
