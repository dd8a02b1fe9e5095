package com.netease.commonreader.page;

/**
 * Told when the page renderer has laid the current chapter out again (PageRenderer.relayout).
 */
public interface LayoutListener {
    void onLayoutFinished();
}
