/*
 * Callbacks for a chapter load: started, finished complete, or finished incomplete.
 */
package com.netease.commonreader.cache;

public interface LoadStateListener {
    void onLoadStarted();
    void onPagesReady();
    void onLoadFinished();
}
