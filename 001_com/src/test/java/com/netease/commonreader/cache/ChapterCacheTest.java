package com.netease.commonreader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.LayoutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The chapter cache: laid-out chapters kept and dropped, the page counts of the book's chapters,
 * and the bookmark ranges kept per chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterCacheTest {

    private static Chapter chapter(String id) {
        Chapter chapter = new Chapter();
        chapter.setTitle(id);
        return chapter;
    }

    @Test
    public void keepsFiveChaptersAndDropsTheLeastRecentlyUsed() {
        LruMemoryCache<String, Chapter> cache = new LruMemoryCache<>();
        Chapter first = chapter("c0");
        assertNull(cache.put("c0", first));
        for (int i = 1; i < 5; i++) {
            cache.put("c" + i, chapter("c" + i));
        }
        // Reading c0 makes c1 the eldest, so the sixth chapter drops c1.
        assertSame(first, cache.get("c0"));
        cache.put("c5", chapter("c5"));
        assertNull(cache.get("c1"));
        assertSame(first, cache.get("c0"));
        assertEquals("c5", cache.get("c5").getTitle());

        Chapter again = chapter("c0");
        assertSame(first, cache.put("c0", again));
        cache.clear();
        assertNull(cache.get("c0"));
    }

    @Test
    public void pageCountsGiveEachChapterItsFirstPage() {
        DownloadTracker tracker = new DownloadTracker();
        tracker.setSource(new ChapterIndex(Arrays.asList(
                new ChapterEntry("a", 0, "A"), new ChapterEntry("b", 1, "B"), new ChapterEntry("c", 2, "C"))));
        assertTrue(tracker.hasPending());
        assertEquals("a", tracker.peekPending());

        tracker.recordPages("a", 10, false);
        tracker.recordPages("b", 5, false);
        assertFalse(tracker.isComplete());
        assertEquals(-1, tracker.getOffset("b", 0));
        tracker.recordPages("c", 7, false);
        assertTrue(tracker.isComplete());
        assertEquals(22, tracker.getTotalPages());
        assertEquals(3, tracker.getOffset("a", 3));
        assertEquals(15 + 2, tracker.getOffset("c", 2));

        // A stored count is kept unless forced.
        tracker.recordPages("b", 8, false);
        assertEquals(22, tracker.getTotalPages());
        tracker.recordPages("b", 8, true);
        assertEquals(25, tracker.getTotalPages());
        assertEquals(18, tracker.getOffset("c", 0));

        tracker.deferName("a");
        assertFalse(tracker.isComplete());
    }

    private static LayoutInfo mark(int chapterIndex, int paragraph, int word) {
        LayoutInfo info = new LayoutInfo();
        info.key = "ch" + chapterIndex;
        info.startIndex = chapterIndex;
        info.endIndex = paragraph;
        info.kind = word;
        return info;
    }

    @Test
    public void bookmarkRangesMatchByChapterParagraphAndWord() {
        PageRangeStore store = new PageRangeStore();
        assertFalse(store.containsRange("ch1", 1, 0, 0, 9, 0));
        LayoutInfo inside = mark(1, 3, 0);
        LayoutInfo startEdge = mark(1, 2, 150);
        LayoutInfo pastEnd = mark(1, 4, 60);
        LayoutInfo otherChapter = mark(2, 3, 0);
        store.add(inside);
        store.add(startEdge);
        store.add(pastEnd);
        store.add(otherChapter);

        // Chapter 1 from paragraph 2 word 100 to paragraph 4 word 50.
        assertTrue(store.containsRange("ch1", 1, 2, 100, 4, 50));
        assertFalse(store.containsRange("ch1", 1, 2, 151, 2, 200));
        assertFalse(store.containsRange("ch1", 1, 4, 0, 2, 0));

        List<LayoutInfo> removed = store.removeRange("ch1", 1, 2, 100, 4, 50);
        assertEquals(Arrays.asList(inside, startEdge), removed);
        assertTrue(store.containsRange("ch1", 1, 4, 0, 4, 100));
        assertTrue(store.containsRange("ch2", 2, 3, 0, 3, 0));
        assertNull(store.removeRange("ch1", 1, 0, 0, 1, 0));
    }
}
