package com.netease.loginapi.expose;

/** Told when an API call starts and when it ends. */
public interface Progress {
    void onProgress();

    void onDone(boolean success);
}
