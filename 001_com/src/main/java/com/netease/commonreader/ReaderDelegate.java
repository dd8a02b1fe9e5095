package com.netease.commonreader;

/**
 * Delegate a page renderer hands decisions to. The renderer keeps a reference to it and calls
 * nothing on it yet.
 */
public interface ReaderDelegate {
}
