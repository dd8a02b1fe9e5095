package com.netease.commonreader.core.layout;

import com.netease.commonreader.layout.TextRun;

/**
 * The name the end-page drawer (snailread.book.endpage) uses for a run of characters of one kind
 * (com.netease.commonreader.layout.TextRun), as it groups words before breaking lines.
 */
public class TextChunk extends TextRun {
}
