/*
 * Models one displayed page as an ordered list of TextLine segments, possibly drawn from several
 * chapters, plus an offset and a running character count. Segments are appended with addSegment,
 * which also grows the count, and copyFrom copies both while sharing the same TextLine objects.
 * Boundary queries read the first and last segment to decide where the page starts and ends within
 * its chapters. Annotation work walks the chapters the segments belong to: it collects annotations
 * that overlap the page, finds the segments an annotation covers, and adds or removes an
 * annotation on each chapter in its range. On an empty page several queries return null, 0 or
 * true, while getFirstSegment, getLastSegment and getFirstParagraphIndex throw.
 */
package com.netease.commonreader.layout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A page as a run of TextLine objects that may span chapters. Here Annotation2 startPage and endPage
 * are compared with a chapter index, and startLine and endLine with a page index inside that
 * chapter.
 */
public class PageInfo
{
    /**
     * Copied by copyFrom; not otherwise read in this class.
     */
    public int offset;
    /**
     * Running total of the inclusive character spans added through addSegment, returned by
     * getTotalChars.
     */
    private int charCount;
    public LinkedList<TextLine> segments = new LinkedList<TextLine>();

    @Override
    public boolean equals(Object object)
    {
        boolean result = object != null && object instanceof PageInfo;
        if (result)
        {
            PageInfo page = (PageInfo)object;
            if (this == page)
            {
                result = true;
            }
            else if (this.segments.size() == 0 && page.segments.size() == 0)
            {
                // Two empty pages are treated as equal even when they are different objects.
                result = true;
            }
            else
            {
                // Otherwise equality is identity of the first and last TextLine objects, so pages
                // that share those two lines compare equal even if the lines between them differ.
                result = this.segments.size() > 0 && page.segments.size() > 0
                        && this.segments.getFirst() == page.segments.getFirst()
                        && this.segments.getLast() == page.segments.getLast();
            }
        }
        return result;
    }

    public boolean copyFrom(PageInfo source)
    {
        // A null source returns false and leaves this page untouched.
        boolean result = (source != null);
        if (result)
        {
            this.segments.clear();
            // Shallow copy: both pages hold the same TextLine instances, so equals between them is
            // true afterwards.
            this.segments.addAll(source.segments);
            this.offset = source.offset;
            this.charCount = source.charCount;
        }
        return result;
    }

    public void clear()
    {
        this.segments.clear();
    }

    public boolean hasContent()
    {
        return this.segments.size() > 0;
    }

    public int getFirstParagraphIndex()
    {
        // Throws NoSuchElementException on an empty page, because LinkedList.getFirst does.
        return this.segments.getFirst().chapter.getCode();
    }

    public void addSegment(TextLine segment)
    {
        this.segments.addLast(segment);
        // Start and end indices are both inclusive, so a segment spanning 3 to 7 adds 5
        // characters.
        this.charCount += (segment.endIndex - segment.startIndex + 1);
    }

    public TextLine getFirstSegment()
    {
        return this.segments.getFirst();
    }

    public TextLine getLastSegment()
    {
        return this.segments.getLast();
    }

    public Chapter getFirstParagraph()
    {
        Chapter first = null;
        try
        {
            // On an empty page getFirst throws; the exception is caught and null is returned.
            first = this.segments.getFirst().chapter;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return first;
    }

    public Chapter getLastParagraph()
    {
        Chapter last = null;
        try
        {
            // As above, an empty page yields null rather than an exception.
            last = this.segments.getLast().chapter;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return last;
    }

    public boolean startsAtBegin()
    {
        return this.segments.size() == 0 || this.segments.getFirst().pageIndex == 0
                && this.segments.getFirst().lineCount == 0;
    }

    public boolean endsAtEnd()
    {
        boolean result = false;
        if (this.segments.size() == 0)
        {
            result = true;
        }
        else
        {
            // The page ends at the chapter's end only when its last segment sits on the chapter's
            // final page and is that page's final line.
            int lastPage = this.segments.getLast().chapter.getPageCount() - 1;
            int lastLine = this.segments.getLast().chapter.getPage(lastPage).getSegmentCount() - 1;
            result = this.segments.getLast().pageIndex == lastPage
                    && this.segments.getLast().lineCount == lastLine;
        }
        return result;
    }

    public List<TextLine> getSegmentList()
    {
        // Returns the backing list, not a copy, and adding through it does not update
        // getTotalChars.
        return this.segments;
    }

    public TextLine getSegment(int index)
    {
        return this.segments.get(index);
    }

    public float getStartOffsetY()
    {
        float offset = 0;
        if (this.segments.size() == 0)
        {
            offset = 0F;
        }
        else
        {
            TextLine segment = this.segments.getFirst();
            // The chapter converts the first segment's page index and start character into a
            // vertical ratio.
            offset = segment.chapter.getPositionRatio(segment.pageIndex, segment.startIndex);
        }
        return offset;
    }

    public float getOffsetYAt(Annotation2 position)
    {
        float offset = 0;
        if (this.segments.size() == 0)
        {
            offset = 0F;
        }
        else
        {
            Chapter semanticChapter = null;
            // Uses the first segment whose chapter index matches the annotation's startPage.
            for (TextLine segment : this.segments)
            {
                if (segment.chapter.getIndex() == position.startPage)
                {
                    semanticChapter = segment.chapter;
                    break;
                }
            }
            // startLine is passed as the page index within that chapter. The result is 0 when none
            // of the page's segments belong to that chapter.
            offset = semanticChapter != null ? semanticChapter.getPositionRatio(position.startLine,
                    position.startIndex) : 0F;
        }
        return offset;
    }

    public List<Annotation2> getPositions()
    {
        return collectPositions(false);
    }

    public List<Annotation2> collectPositions(boolean invalidOnly)
    {
        // Stays null for an empty page, so callers must check before iterating.
        List<Annotation2> positions = null;
        if (this.segments.size() != 0)
        {
            positions = new ArrayList<Annotation2>();
            TextLine first = this.segments.getFirst();
            TextLine last = this.segments.getLast();
            Chapter chapter = null;
            for (TextLine segment : this.segments)
            {
                // Each chapter's annotations are scanned once per run of consecutive segments from
                // that chapter; the contains check below drops repeats.
                if (chapter != segment.chapter)
                {
                    chapter = segment.chapter;
                    for (Annotation2 position : chapter.getAnnotations())
                    {
                        // Rejects an annotation only when it ends inside the page's first chapter
                        // before the first segment starts. With a first segment at page 2 and
                        // start index 40, an annotation ending at page 2, index 35 is skipped,
                        // while one ending at page 2, index 40 is kept.
                        if (chapter != first.chapter || position.endPage != chapter.getIndex()
                                || position.endLine >= first.pageIndex
                                && (position.endLine != first.pageIndex || position.endIndex >= first.startIndex))
                        {
                            // Mirror test at the other edge: rejects an annotation that starts
                            // inside the last chapter after the last segment's end index. With a
                            // last segment at page 5 ending at index 90, a start at page 5, index
                            // 91 is skipped.
                            if (chapter != last.chapter || position.startPage != chapter.getIndex()
                                    || position.startLine <= last.pageIndex
                                    && (position.startLine != last.pageIndex || position.startIndex <= last.endIndex))
                            {
                                // Duplicate detection goes through List.contains and therefore
                                // through Annotation2.equals.
                                if (positions.contains(position))
                                {
                                    continue;
                                }
                                // When invalidOnly is set, only annotations whose isInvalid is
                                // true are kept.
                                if (invalidOnly && !position.isInvalid())
                                {
                                    continue;
                                }
                                positions.add(position);
                            }
                        }
                    }
                }
            }
        }
        return positions;
    }

    public List<TextLine> getSegmentsBetween(Annotation2 position)
    {
        List<TextLine> segments = null;
        if (this.segments.size() != 0)
        {
            segments = new ArrayList<TextLine>();
            for (TextLine segment : this.segments)
            {
                // Keeps a segment when it ends at or after the annotation's start and begins at or
                // before its end, comparing chapter index, then page index, then character index.
                // For an annotation from chapter 1, page 0, index 10 to chapter 1, page 0, index
                // 20, a segment on that page covering 15 to 30 is kept, and one covering 21 to 30
                // is not.
                if (segment.chapter.getIndex() >= position.startPage
                        && (segment.chapter.getIndex() != position.startPage || segment.pageIndex >= position.startLine)
                        && (segment.chapter.getIndex() != position.startPage || segment.pageIndex != position.startLine || segment.endIndex >= position.startIndex)
                        && segment.chapter.getIndex() <= position.endPage
                        && (segment.chapter.getIndex() != position.endPage || segment.pageIndex <= position.endLine)
                        && (segment.chapter.getIndex() != position.endPage || segment.pageIndex != position.endLine || segment.startIndex <= position.endIndex))
                {
                    segments.add(segment);
                }
            }
        }
        // Null for an empty page, otherwise a possibly empty list.
        return segments;
    }

    public Annotation2 findPositionContaining(Annotation2 position)
    {
        Annotation2 container = null;
        // An empty page uses an empty list, because getPositions would return null.
        List<Annotation2> items = this.segments.size() != 0 ? getPositions() : new ArrayList<Annotation2>();
        for (Annotation2 item : items)
        {
            // The first overlapping annotation, in collection order, whose contains accepts the
            // argument wins; the result is null if none does.
            if (item.contains(position))
            {
                container = item;
                break;
            }
        }
        return container;
    }

    public void applyBoldStyle(Annotation2 position)
    {
        if (this.segments.size() != 0)
        {
            Chapter chapter = null;
            for (TextLine segment : this.segments)
            {
                if (chapter != segment.chapter)
                {
                    chapter = segment.chapter;
                    // For each distinct chapter on the page whose index lies within the
                    // annotation's startPage and endPage inclusive, the annotation is removed from
                    // that chapter.
                    if (chapter.getIndex() >= position.startPage && chapter.getIndex() <= position.endPage)
                    {
                        chapter.removeAnnotation(position);
                    }
                }
            }
        }
    }

    public void applyColorStyle(Annotation2 position)
    {
        if (this.segments.size() != 0)
        {
            Chapter chapter = null;
            for (TextLine segment : this.segments)
            {
                if (chapter != segment.chapter)
                {
                    chapter = segment.chapter;
                    // Same chapter walk as applyBoldStyle, but the annotation is added to each
                    // chapter in range.
                    if (chapter.getIndex() >= position.startPage && chapter.getIndex() <= position.endPage)
                    {
                        chapter.addAnnotation(position);
                    }
                }
            }
        }
    }

    public int getTotalChars()
    {
        return charCount;
    }
}
