/*
 * Callback reporting a chapter's load status and, separately, its loaded Chapter, both keyed by
 * uri.
 */
package com.netease.commonreader;

import com.netease.commonreader.layout.Chapter;

public interface ChapterCallback {

    void onLoadStatus(String uri, int status);

    void onContentLoaded(String uri, Chapter chapter);

}
