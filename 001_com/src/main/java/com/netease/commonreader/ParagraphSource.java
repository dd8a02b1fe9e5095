/*
 * Loads chapters asynchronously through a ChapterCallback and stores page counts as ReadingState
 * records, which can be read back for a given ReaderStyle.
 */
package com.netease.commonreader;

import com.netease.commonreader.layout.ReaderStyle;
import com.netease.commonreader.layout.ReadingState;

import java.util.List;

public interface ParagraphSource {

    void addPageCount(ReadingState pageCount);

    void loadChapter(String chapterId, ChapterCallback listener);

    List<ReadingState> getPageCounts(ReaderStyle style);

}
