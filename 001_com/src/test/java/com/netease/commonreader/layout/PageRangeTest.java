package com.netease.commonreader.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.netease.commonreader.css.style.CssStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Page ranges of a laid-out chapter: which lines a page holds, where it starts and ends in its
 * chapter, and which annotations (highlights, notes) fall on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRangeTest {

    private Chapter chapter;
    private PageInfo first;
    private PageInfo second;

    private static TextLine line(Chapter chapter, int paragraph, int start, int end) {
        TextLine line = new TextLine(start, end, paragraph, 0f, 0f, 0f, 30f, 6f, 200f, 30f);
        line.setChapter(chapter);
        chapter.getPage(paragraph).addSegment(line);
        return line;
    }

    @Before
    public void setUp() {
        chapter = new Chapter();
        chapter.setTitle("ch-1");
        chapter.setIndex(0);
        TextPage p0 = new TextPage(null);
        p0.appendText("Hello world.", new CssStyle((byte) 0), new CssStyle((byte) 0));
        TextPage p1 = new TextPage(null);
        p1.appendText("Second para", new CssStyle((byte) 0), new CssStyle((byte) 0));
        chapter.addPage(p0);
        chapter.addPage(p1);

        // Page one: paragraph 0 in two lines; page two: paragraph 1 in one line.
        first = new PageInfo();
        first.addSegment(line(chapter, 0, 0, 5));
        first.addSegment(line(chapter, 0, 6, 11));
        second = new PageInfo();
        second.addSegment(line(chapter, 1, 0, 10));
    }

    @Test
    public void pagesKnowWhereTheyStandInTheChapter() {
        assertEquals(0, p(0).index);
        assertEquals(1, p(1).index);
        assertTrue(first.startsAtBegin());
        assertFalse(first.endsAtEnd());
        assertFalse(second.startsAtBegin());
        assertTrue(second.endsAtEnd());
        assertEquals(12, first.getTotalChars());
        // The second page starts after the 12 elements of paragraph 0, of 23 in the chapter.
        assertEquals(12f / 23f, second.getStartOffsetY(), 0.0001f);
        assertSame(chapter, first.getFirstParagraph());

        PageInfo copy = new PageInfo();
        assertTrue(copy.copyFrom(first));
        assertEquals(first, copy);
        assertFalse(first.equals(second));
        assertTrue(new PageInfo().endsAtEnd());
        assertNull(new PageInfo().getFirstParagraph());
    }

    private TextPage p(int i) {
        return chapter.getPage(i);
    }

    @Test
    public void annotationsAreKeptAndFoundOnTheirPage() {
        Annotation2 note = new Annotation2();
        note.chapterId = "ch-1";
        note.sectionId = "s";
        note.note = "a note";
        note.startPage = 0;
        note.startLine = 0;
        note.startOffset = 7;
        note.endPage = 0;
        note.endLine = 0;
        note.endOffset = 9;
        chapter.addAnnotation(note);
        // The offsets are resolved to element indices of paragraph 0.
        assertEquals(7, note.startIndex);
        assertEquals(9, note.endIndex);

        List<Annotation2> onFirst = first.collectPositions(false);
        assertEquals(1, onFirst.size());
        assertSame(note, onFirst.get(0));
        assertTrue(second.collectPositions(false).isEmpty());
        assertTrue(first.collectPositions(true).isEmpty());

        // Only the second line of page one holds "orl".
        List<TextLine> lines = first.getSegmentsBetween(note);
        assertEquals(1, lines.size());
        assertEquals(6, lines.get(0).startIndex);

        Annotation2 inner = new Annotation2();
        inner.startPage = 0;
        inner.startLine = 0;
        inner.startOffset = 8;
        inner.endPage = 0;
        inner.endLine = 0;
        inner.endOffset = 8;
        assertSame(note, first.findPositionContaining(inner));

        chapter.removeAnnotation(note);
        assertTrue(first.getPositions().isEmpty());
        assertNull(new PageInfo().collectPositions(false));
    }
}
