package com.netease.commonreader;

/**
 * Observer of a page renderer's reading state. The renderer keeps a reference to it and calls
 * nothing on it yet.
 */
public interface ReaderObserver {
}
