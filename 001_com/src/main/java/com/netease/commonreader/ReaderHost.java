package com.netease.commonreader;

/**
 * The screen that hosts a page renderer. The renderer keeps a reference to it and calls nothing
 * on it yet.
 */
public interface ReaderHost {
}
