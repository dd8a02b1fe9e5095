/*
 * Single-method callback with no arguments, called through the renderer's load listener to signal
 * a refresh.
 */
package com.netease.commonreader.page;

public interface PageRefreshListener {

    void onRefresh();

}
