package com.netease.commonreader;

import android.graphics.Rect;

import com.netease.commonreader.layout.LayoutInfo;
import com.netease.commonreader.layout.Annotation2;

import java.util.List;

/**
 * Holds marks and layout spans. The range methods take start and end offsets plus a Rect and the
 * Annotation2 they apply to.
 */
public interface BookAnnotations {

    void addRange(int start, int end, Rect state, Annotation2 info);

    void setSpans(List<LayoutInfo> info);

    void drawRange(int start, int end, Rect state, Annotation2 info);

    boolean isEmpty();

    void addSpan(LayoutInfo info);

    List<Annotation2> findRanges(String uri, int offset);

    void addMarks(List<Annotation2> info);

    void updateRange(int start, int end, Rect state, Annotation2 info);

    void removeMark(Annotation2 info);

    List<LayoutInfo> getSpans();

    boolean hasSelection();

    void selectMark(Annotation2 info);

    void deleteMark(Annotation2 info);

    void addMark(Annotation2 info);

    void deleteMarks(List<Annotation2> infos);

    void updateMark(Annotation2 info);

}
