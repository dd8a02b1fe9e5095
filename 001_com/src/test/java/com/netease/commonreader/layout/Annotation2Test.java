package com.netease.commonreader.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Ranges of highlights and notes: overlap, containment and merging of two ranges.
 */
public class Annotation2Test {

    private static Annotation2 range(int startLine, int startOffset, int endLine, int endOffset) {
        Annotation2 a = new Annotation2();
        a.chapterId = "c";
        a.sectionId = "s";
        a.startPage = 1;
        a.endPage = 1;
        a.startLine = startLine;
        a.startOffset = startOffset;
        a.endLine = endLine;
        a.endOffset = endOffset;
        return a;
    }

    @Test
    public void overlapAndContainmentCompareLineThenOffset() {
        Annotation2 a = range(2, 5, 2, 10);
        assertTrue(a.overlaps(range(2, 10, 3, 0)));
        assertFalse(a.overlaps(range(2, 11, 3, 0)));
        assertTrue(a.contains(range(2, 5, 2, 10)));
        assertFalse(a.contains(range(2, 4, 2, 6)));
        assertTrue(range(1, 0, 4, 0).contains(a));

        // An invalid range takes part in nothing.
        Annotation2 invalid = range(2, 5, 2, 10);
        invalid.type = 1;
        assertFalse(a.overlaps(invalid));
        assertFalse(invalid.contains(a));
        assertTrue(invalid.isInvalid());
        assertFalse(invalid.isValid());
    }

    @Test
    public void mergeWidensTheFirstRange() {
        Annotation2 one = range(2, 5, 2, 10);
        Annotation2 other = range(2, 8, 2, 14);
        assertTrue(Annotation2.merge(one, other));
        assertEquals(5, one.startOffset);
        assertEquals(14, one.endOffset);
        assertEquals(8, other.startOffset);

        // A gap between the ranges, or another section, leaves them apart.
        Annotation2 apart = range(2, 20, 2, 24);
        assertFalse(Annotation2.merge(one, apart));
        Annotation2 elsewhere = range(2, 6, 2, 7);
        elsewhere.sectionId = "t";
        assertFalse(Annotation2.merge(one, elsewhere));
        assertEquals(14, one.endOffset);

        // Over the same lines, a range starting and ending later gains the other's leading text.
        Annotation2 later = range(2, 8, 4, 12);
        later.text = "cdef";
        Annotation2 earlier = range(2, 5, 4, 10);
        earlier.text = "abcd";
        assertTrue(Annotation2.merge(later, earlier));
        assertEquals(5, later.startOffset);
        assertEquals(12, later.endOffset);
        assertEquals("abcdef", later.text);
    }

    @Test
    public void mergedTextKeepsTheSharedWordsOnce() {
        Annotation2 one = range(2, 5, 2, 14);
        one.text = "a cat sat";
        Annotation2 other = range(2, 10, 2, 20);
        other.text = "t sat down";
        assertTrue(Annotation2.merge(one, other));
        assertEquals("a cat sat down", one.text);
    }
}
