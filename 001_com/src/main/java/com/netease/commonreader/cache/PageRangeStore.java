package com.netease.commonreader.cache;

import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.layout.LayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds spans and looks them up by chapter range.
 */
public class PageRangeStore {
    /**
     * Created lazily by replaceAll or add, so it is null until then; every lookup treats null as
     * empty.
     */
    private List<LayoutInfo> pageRanges;

    /**
     * Replaces the contents with the spans of annos and reuses the same list; a null annos or null
     * span list leaves the store empty.
     */
    public void replaceAll(BookAnnotations annos) {
        if (pageRanges == null) {
            pageRanges = new ArrayList<LayoutInfo>();
        } else {
            pageRanges.clear();
        }
        // add record to pages
        if (annos != null) {
            List<LayoutInfo> spans = annos.getSpans();
            if (spans != null) {
                for (LayoutInfo span : spans) {
                    pageRanges.add(span);
                }
            }
        }
    }

    /**
     * Whether covered the spans in the specified chapter.
     *
     * @param chapterName    the group name of the chapter
     * @param chapterNumber  the number of the chapter
     * @param startSection   the start section
     * @param startOffset    the offset of start section
     * @param endSection     the end section
     * @param endOffset      the offset of end section
     */
    public boolean containsRange(String chapterName, int chapterNumber,
                                 int startSection, int startOffset, int endSection, int endOffset) {
        if (pageRanges == null) {
            return false;
        }

        final int size = pageRanges.size();
        for (int i = 0; i < size; i++) {
            final LayoutInfo span = pageRanges.get(i);

            if (span == null) {
                continue;
            }
            // A span matches the chapter by number, or by group name when the span's own number is
            // -1.
            if (!(span.startIndex == chapterNumber
                    || (span.startIndex == -1 && (span.key == null ? chapterName == null : span.key.equals(chapterName))))) {
                continue;
            }

            // Sections strictly between start and end match at any offset. The start section needs
            // offset >= startOffset and the end section needs offset <= endOffset. When
            // startSection == endSection, both bounds apply. For (2,100) to (4,50), spans at (3,0)
            // and (2,150) match and (4,60) does not. A startSection greater than endSection
            // matches nothing.
            if (span.endIndex > startSection && span.endIndex < endSection
                    || (span.endIndex == startSection && startSection < endSection && span.kind >= startOffset)
                    || (span.endIndex == endSection && startSection < endSection && span.kind <= endOffset)
                    || (startSection == endSection && span.endIndex == startSection
                    && span.kind >= startOffset && span.kind <= endOffset)) {
                // parts within included
                return true;
            }
        }

        return false;
    }

    /**
     * Add the specified span to the store.
     * Does not do any check for duplication.
     *
     * @param span  the span to be added
     */
    public boolean add(LayoutInfo span) {
        if (pageRanges == null) {
            pageRanges = new ArrayList<LayoutInfo>();
        }
        pageRanges.add(span);
        return true;
    }

    /**
     * Removes parts covered the specified range.
     *
     * @param chapterName    the group name of the chapter
     * @param chapterNumber  the number of the chapter
     * @param startSection   the start section
     * @param startOffset    the offset of start section
     * @param endSection     the end section
     * @param endOffset      the offset of end section
     *
     * @return the removed page range parts
     */
    public List<LayoutInfo> removeRange(String chapterName, int chapterNumber,
                                    int startSection, int startOffset, int endSection, int endOffset) {
        // Returns null both when the store was never filled and when nothing matched.
        if (pageRanges == null) {
            return null;
        }

        // Matches are collected first and removed after the loop, so the list is not changed while
        // it is indexed up to the fixed size.
        List<LayoutInfo> toRemove = new ArrayList<LayoutInfo>();

        final int size = pageRanges.size();
        for (int i = 0; i < size; i++) {
            final LayoutInfo span = pageRanges.get(i);

            if (span == null) {
                continue;
            }
            if (!(span.startIndex == chapterNumber
                    || (span.startIndex == -1 && (span.key == null ? chapterName == null : span.key.equals(chapterName))))) {
                continue;
            }

            // Uses the same chapter and range rules as containsRange.
            if (span.endIndex > startSection && span.endIndex < endSection
                    || (span.endIndex == startSection && startSection < endSection && span.kind >= startOffset)
                    || (span.endIndex == endSection && startSection < endSection && span.kind <= endOffset)
                    || (startSection == endSection && span.endIndex == startSection
                    && span.kind >= startOffset && span.kind <= endOffset)) {
                toRemove.add(span);
            }
        }

        if (toRemove.size() > 0) {
            pageRanges.removeAll(toRemove);
            return toRemove;
        } else {
            return null;
        }
    }

    public void clear() {
        if (pageRanges != null)
            pageRanges.clear();
    }
}
