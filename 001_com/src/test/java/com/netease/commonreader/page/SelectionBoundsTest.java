package com.netease.commonreader.page;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.RectF;

import com.netease.commonreader.cache.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The box the reading screen opens its selection menu over (PageRenderer.getSelectionBounds): the
 * union of the selection's line rects, where a top or bottom above the top margin is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionBoundsTest {
    private PageRenderer renderer;

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        renderer = new PageRenderer(RuntimeEnvironment.getApplication());
    }

    private void lines(float indent, RectF... rects) throws Exception {
        Field f = PageRenderer.class.getDeclaredField("highlightRects");
        f.setAccessible(true);
        f.set(renderer, new ArrayList<RectF>(Arrays.asList(rects)));
        Field i = PageRenderer.class.getDeclaredField("indentWidth");
        i.setAccessible(true);
        i.setFloat(renderer, indent);
    }

    @Test
    public void theBoundsJoinTheLinesAndSkipEdgesAboveTheMargin() throws Exception {
        // a selection over three lines: the box runs from the first line's top to the last one's bottom
        lines(0f, new RectF(40, 100, 300, 120), new RectF(20, 124, 310, 144), new RectF(20, 148, 90, 168));
        assertEquals(new Rect(20, 100, 310, 168), renderer.getSelectionBounds());

        // a line whose top lies above the margin does not move the box's top up
        lines(50f, new RectF(40, 60, 300, 80), new RectF(20, 30, 310, 55));
        assertEquals(new Rect(20, 60, 310, 80), renderer.getSelectionBounds());

        // no selection: an empty box
        lines(0f);
        assertEquals(new Rect(), renderer.getSelectionBounds());
    }
}
