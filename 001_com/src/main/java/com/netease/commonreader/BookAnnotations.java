package com.netease.commonreader;

import android.graphics.Rect;

import com.netease.commonreader.layout.LayoutInfo;
import com.netease.commonreader.core.layout.Mark;

import java.util.List;

/**
 * Holds marks and layout spans. The range methods take start and end offsets plus a Rect and the
 * Mark they apply to.
 */
public interface BookAnnotations {

    void addRange(int start, int end, Rect state, Mark info);

    void setSpans(List<LayoutInfo> info);

    void drawRange(int start, int end, Rect state, Mark info);

    boolean isEmpty();

    void addSpan(LayoutInfo info);

    List<Mark> findRanges(String uri, int offset);

    void addMarks(List<Mark> info);

    void updateRange(int start, int end, Rect state, Mark info);

    void removeMark(Mark info);

    List<LayoutInfo> getSpans();

    boolean hasSelection();

    void selectMark(Mark info);

    void deleteMark(Mark info);

    void addMark(Mark info);

}
