/*
 * Holds the laid-out pages of one chapter together with its annotations and marks. addPage numbers
 * each page by its list position and adds its element count to a running total that
 * getPositionRatio divides by. clear recycles and drops all pages and resets that total, the
 * annotations and the marks. addAnnotation resolves element indices against the pages before
 * storing the annotation, so those pages need to be added first.
 */
package com.netease.commonreader.layout;

import com.netease.commonreader.css.style.StyleSheet;
import java.util.ArrayList;
import java.util.List;

public class Chapter extends ErrorState {
    private int index;
    private String title;
    private int totalLines = 0;
    private List<TextPage> pages;
    private List<Annotation2> annotations;
    private List<PageInfo> marks;
    private StyleSheet startCursor;
    private StyleSheet endCursor;

    public Chapter() {
        pages = new ArrayList<TextPage>();
        annotations = new ArrayList<Annotation2>();
        marks = new ArrayList<PageInfo>();
        startCursor = new StyleSheet();
        endCursor = new StyleSheet();
    }

    /**
     * index, title, startCursor and endCursor are kept by clear.
     */
    public void clear() {
        for (TextPage page : pages) {
            page.recycle();
        }
        pages.clear();
        totalLines = 0;
        annotations.clear();
        marks.clear();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * An index out of range gives null instead of throwing.
     */
    public TextPage getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public void addPage(TextPage paper) {
        // The page's own index is overwritten with its position in this list.
        paper.index = pages.size();
        pages.add(paper);
        this.totalLines += paper.getElementCount();
    }

    public void addAnnotation(Annotation2 script) {
        // Any exception from resolveIndices, such as from a null page, is printed and the
        // annotation is then not stored.
        try {
            resolveIndices(script);
            annotations.add(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析标注字符的索引，解析结果可能为-1
     */
    public void resolveIndices(Annotation2 script) {
        // Only an end whose page equals this chapter's index is resolved, using the page at the
        // annotation's line number. If no text element's charIndex matches the offset, the index
        // keeps its earlier value, -1 by default.
        if (script.startPage == index) {
            TextPage paper = getPage(script.startLine);
            int elementCount = paper.getElementCount();
            for (int j = 0; j < elementCount; j++) {
                TextElement element = paper.getElement(j);
                if (element.isTextType() && element.charIndex == script.startOffset) {
                    script.startIndex = j;
                    break;
                }
            }
        }
        if (script.endPage == index) {
            TextPage paper = getPage(script.endLine);
            final int elementCount = paper.getElementCount();
            for (int j = 0; j < elementCount; j++) {
                TextElement element = paper.getElement(j);
                if (element.isTextType() && element.charIndex == script.endOffset) {
                    script.endIndex = j;
                    return;
                }
            }
        }
    }

    public List<Annotation2> getAnnotations() {
        return annotations;
    }

    public void removeAnnotation(Annotation2 script) {
        annotations.remove(script);
    }

    public void clearAnnotations() {
        annotations.clear();
    }

    /**
     * Elements on all pages before pageIndex plus lineIndex, over totalLines; pages of 10 and 20
     * elements with pageIndex 1 and lineIndex 5 give 15 / 30 = 0.5.
     */
    public float getPositionRatio(int pageIndex, int lineIndex) {
        int count = 0;
        for (int i = 0; i < pageIndex; i++) {
            count += getPage(i).getElementCount();
        }
        count += lineIndex;
        return totalLines == 0 ? 0 : count / (float) totalLines;
    }

    /**
     * Returns the position of the first page whose getBookId equals id, or -1.
     */
    public int indexOfPage(String id) {
        if (pages == null || pages.size() <= 0 || id == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            TextPage page = pages.get(i);
            if (page != null && id.equals(page.getBookId())) {
                return i;
            }
        }
        return -1;
    }

    public StyleSheet getStartCursor() {
        return startCursor;
    }

    public StyleSheet getEndCursor() {
        return endCursor;
    }

    public int getMarkCount() {
        return marks.size();
    }

    public List<PageInfo> getMarks() {
        return marks;
    }

    public void clearMarks() {
        marks.clear();
    }

    public void addMark(PageInfo mark) {
        // Each mark's offset is set to its position among the marks.
        mark.offset = marks.size();
        marks.add(mark);
    }

    /**
     * Returns null rather than an empty list when nothing overlaps.
     */
    public List<Annotation2> findOverlapping(Annotation2 line) {
        List<Annotation2> lines = new ArrayList<>();
        for (Annotation2 existed : annotations) {
            if (existed.overlaps(line)) {
                lines.add(existed);
            }
        }
        return lines.size() > 0 ? lines : null;
    }

    public String getPageId(int index) {
        TextPage page = getPage(index);
        return page != null ? page.getBookId() : null;
    }
}
