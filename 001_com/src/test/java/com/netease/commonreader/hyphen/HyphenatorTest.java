package com.netease.commonreader.hyphen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.netease.commonreader.cache.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hyphenation from the pattern file the reader ships (assets/extra/en.pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class HyphenatorTest {

    private Hyphenator hyphenator;

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        hyphenator = Hyphenator.getInstance();
        hyphenator.clear();
    }

    @After
    public void tearDown() {
        hyphenator.clear();
    }

    private static List<Integer> breaks(BreakMask mask, int length) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i <= length; i++) {
            if (mask.isBreakAt(i)) {
                result.add(i);
            }
        }
        return result;
    }

    @Test
    public void patternFileGivesBreaksInsideWords() {
        hyphenator.loadPatterns("en");

        // con|di|tion|ing: the gap before each index that may take a hyphen.
        assertEquals(java.util.Arrays.asList(3, 5, 9), breaks(hyphenator.hyphenate("conditioning"), 12));
        // Case is folded before the patterns are matched.
        assertEquals(java.util.Arrays.asList(7), breaks(hyphenator.hyphenate("INFORMATION"), 11));
    }

    @Test
    public void noBreakLeavesFewerThanTwoLettersOnASide() {
        hyphenator.loadPatterns("en");
        // "1ing " would break r|ing, one letter from the start.
        assertTrue(breaks(hyphenator.hyphenate("ring"), 4).isEmpty());
        // A word with a digit next to the gap is not broken there.
        assertTrue(breaks(hyphenator.hyphenate("a1tion"), 6).isEmpty());
        assertFalse(hyphenator.hyphenate("going").isBreakAt(99));
    }

    @Test
    public void hyphensBreakWithoutPatterns() {
        // Soft hyphen: a break right after it.
        assertEquals(java.util.Arrays.asList(4), breaks(hyphenator.hyphenate("abc\u00ADdef"), 7));
        // Explicit hyphen: a break after it with two letters on both sides.
        assertEquals(java.util.Arrays.asList(5), breaks(hyphenator.hyphenate("well-known"), 10));
        assertTrue(breaks(hyphenator.hyphenate("ab-c"), 4).isEmpty());
        // No pattern set: ordinary letters never break.
        assertTrue(breaks(hyphenator.hyphenate("conditioning"), 12).isEmpty());
        // An unknown language leaves the set empty.
        hyphenator.loadPatterns("xx");
        assertTrue(breaks(hyphenator.hyphenate("information"), 11).isEmpty());
    }
}
