package com.netease.commonreader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;

import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.cache.AppContextHolder;
import com.netease.commonreader.core.layout.BookProgress;
import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.css.style.StyleSheet;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader engine's page renderer: a chapter styled by its CSS is laid out into pages of lines
 * for the page size and font, and the page is drawn to a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRendererTest {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    /** Hands chapters to the renderer when it asks for them, as the book's content loader does. */
    private static class Content implements TextRenderer {
        final Map<String, ChapterCallback> listeners = new HashMap<>();

        @Override
        public void drawParagraph(Canvas canvas, Paint font, float x, int padding, int color, float drawX, float drawY,
                                  float showPending, float lineHeight, int flag, String text, String highlightTop,
                                  boolean selected) {
        }

        @Override
        public void setListener(String uri, ChapterCallback listener) {
            listeners.put(uri, listener);
        }

        @Override
        public Bitmap getBitmap(String name) {
            return null;
        }

        @Override
        public String format(String format, Object... args) {
            return format;
        }

        @Override
        public Bitmap renderText(String text, float x, float y) {
            return null;
        }

        @Override
        public boolean isInitialized() {
            return false;
        }

        @Override
        public String resolve(String uri, Object... params) {
            return uri;
        }

        @Override
        public void drawText(Canvas canvas, int i, int i1, String text, int selectedColor) {
        }

        @Override
        public boolean onTouch(MotionEvent event, String text, int textLength) {
            return false;
        }

        @Override
        public float[] measureText(String uri) {
            return null;
        }
    }

    private static class Fonts implements TypefaceProvider {
        @Override
        public Typeface getBoldTypeface() {
            return Typeface.DEFAULT_BOLD;
        }

        @Override
        public Typeface getDefaultTypeface() {
            return Typeface.DEFAULT;
        }

        @Override
        public Typeface getItalicTypeface() {
            return Typeface.DEFAULT;
        }

        @Override
        public Typeface getTypeface(String name) {
            return Typeface.DEFAULT;
        }
    }

    private PageRenderer renderer;
    private Content content;
    private int refreshes;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        content = new Content();
        renderer = new PageRenderer(app);
        renderer.setTypefaceProvider(new Fonts());
        renderer.setTextRenderer(content);
        renderer.setRefreshListener(() -> refreshes++);
        renderer.setSource(new ChapterIndex(Arrays.asList(
                new ChapterEntry("ch1", 0, "One"), new ChapterEntry("ch2", 1, "Two"))));
        renderer.setIndicatorBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        renderer.setTextSize(24f);
        renderer.setViewSize(WIDTH, HEIGHT);
    }

    /** A chapter as the HTML reader builds it: one TextPage a paragraph, styled by the chapter's CSS. */
    private static Chapter chapter(int paragraphs) {
        StyleSheet css = new StyleSheet();
        css.parse("p { text-indent: 2em; color: #333333 }");
        CssStyle p = css.getRule("p");
        Chapter chapter = new Chapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            text.append("The quick brown fox jumps over the lazy dog. ");
        }
        for (int i = 0; i < paragraphs; i++) {
            TextPage paragraph = new TextPage(null);
            paragraph.setStyles(p, p);
            paragraph.setHighlightStyles(p, p);
            paragraph.appendText(text.toString().trim(), p, p);
            chapter.addPage(paragraph);
        }
        return chapter;
    }

    private void deliver(String id, Chapter chapter) throws InterruptedException {
        content.listeners.get(id).onContentLoaded(id, chapter);
        for (int i = 0; i < 200 && refreshes == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void chapterIsLaidOutIntoPagesOfLinesAndDrawn() throws Exception {
        renderer.setBookProgress(new BookProgress("ch1", 0, 0));
        assertEquals(1, renderer.openBook());
        Chapter chapter = chapter(6);
        deliver("ch1", chapter);
        assertTrue(refreshes > 0);

        // Every paragraph is broken into lines no wider than the page.
        List<PageInfo> pages = chapter.getMarks();
        assertTrue("pages: " + pages.size(), pages.size() > 1);
        int lines = 0;
        for (int i = 0; i < chapter.getPageCount(); i++) {
            TextPage paragraph = chapter.getPage(i);
            assertTrue(paragraph.getSegmentCount() > 1);
            lines += paragraph.getSegmentCount();
            for (int j = 0; j < paragraph.getSegmentCount(); j++) {
                TextLine line = paragraph.getSegment(j);
                assertTrue(line.contentWidth <= WIDTH);
            }
        }
        // The pages hold every line once, in order.
        int paged = 0;
        for (PageInfo page : pages) {
            paged += page.getSegmentList().size();
        }
        assertEquals(lines, paged);
        assertTrue(pages.get(0).startsAtBegin());
        assertTrue(pages.get(pages.size() - 1).endsAtEnd());

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        renderer.drawOn(new Canvas(bitmap));
        int ink = 0;
        for (int y = 0; y < HEIGHT; y += 4) {
            for (int x = 0; x < WIDTH; x += 4) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    ink++;
                }
            }
        }
        assertTrue("ink " + ink, ink > 50);
    }
}
