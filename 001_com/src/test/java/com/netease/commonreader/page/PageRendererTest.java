package com.netease.commonreader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.ReadingPosition;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.LayoutInfo;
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRendererTest {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    /** Hands chapters to the renderer when it asks for them, as the book's content loader does. */
    private static class Content implements TextRenderer {
        final Map<String, ChapterCallback> listeners = new HashMap<>();

        @Override
        public void drawFooter(Canvas canvas, Paint font, float x, int padding, int color, float drawX, float drawY,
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
        public Bitmap getScaledBitmap(String text, float x, float y) {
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
        public void drawText(Canvas canvas, int width, int height, String text, int selectedColor) {
        }

        @Override
        public boolean onTouch(MotionEvent event, String text, int textLength) {
            return false;
        }

        @Override
        public float[] getBitmapSize(String uri) {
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

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        renderer.drawOn(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void turnsToTheNextAndPreviousPage() throws Exception {
        renderer.setBookProgress(new BookProgress("ch1", 0, 0));
        renderer.openBook();
        Chapter chapter = chapter(6);
        deliver("ch1", chapter);
        ReadingPosition first = renderer.getReadingPosition();
        assertEquals("ch1", first.getChapterId());
        assertEquals(0, first.getParagraphIndex());
        assertEquals(0, first.getElementIndex());

        // Forward: the page after starts where the first page's last line ended.
        assertTrue(renderer.turnToNextPage());
        ReadingPosition second = renderer.getReadingPosition();
        TextLine lastOnFirst = chapter.getMarks().get(0).getLastSegment();
        TextLine firstOnSecond = chapter.getMarks().get(1).getFirstSegment();
        assertEquals(firstOnSecond.pageIndex, second.getParagraphIndex());
        assertEquals(firstOnSecond.startIndex, second.getElementIndex());
        assertTrue(lastOnFirst.pageIndex < second.getParagraphIndex()
                || lastOnFirst.endIndex < second.getElementIndex());

        // Back again, and no page before the first one of the book.
        assertTrue(renderer.turnToPreviousPage());
        assertEquals(0, renderer.getReadingPosition().getElementIndex());
        assertEquals(0, renderer.getReadingPosition().getParagraphIndex());
        assertFalse(renderer.turnToPreviousPage());
    }

    @Test
    public void jumpToAProgressInsideAChapterOpensThePageThere() throws Exception {
        renderer.setBookProgress(new BookProgress("ch1", 0, 0));
        renderer.openBook();
        Chapter chapter = chapter(6);
        deliver("ch1", chapter);

        // 90% of six equal paragraphs lies in the sixth one; the page holding it starts in the
        // fifth or sixth, not at the chapter's start.
        renderer.goToChapterProgress("ch1", 0.9f);
        assertTrue(renderer.getReadingPosition().getParagraphIndex() >= 4);
    }

    @Test
    public void highlightsOfTheBookAreKeptAndDrawn() throws Exception {
        final Annotation2 highlight = new Annotation2();
        highlight.chapterId = "ch1";
        highlight.startPage = 0;
        highlight.startLine = 0;
        highlight.startOffset = 4;
        highlight.endPage = 0;
        highlight.endLine = 0;
        highlight.endOffset = 60;
        renderer.setAnnotations(new Marks(highlight));
        renderer.setNoteIcon(new ShapeDrawable());
        renderer.setStartHandle(new ColorDrawable(Color.BLUE));
        renderer.setEndHandle(new ColorDrawable(Color.BLUE));
        renderer.setHighlightColor(Color.YELLOW);

        renderer.setBookProgress(new BookProgress("ch1", 0, 0));
        renderer.openBook();
        Chapter chapter = chapter(2);
        deliver("ch1", chapter);

        // The book's highlight was added to its chapter while loading, resolved to elements.
        assertTrue(chapter.getAnnotations().contains(highlight));
        assertEquals(4, highlight.startIndex);
        Bitmap page = draw();
        assertTrue(count(page, Color.YELLOW) > 100);
        // the fill lies over the highlighted words: on the first line it begins where element 4 is drawn
        TextLine line = chapter.getMarks().get(0).getFirstSegment();
        float start = line.marginLeft;
        for (int i = 0; i < 4; i++) {
            start += chapter.getPage(0).getElement(i).width + chapter.getPage(0).getElement(i).baseline;
        }
        int y = (int) line.marginTop + 3;
        int leftmost = -1;
        for (int x = WIDTH - 1; x >= 0; x--) {
            leftmost = page.getPixel(x, y) == Color.YELLOW ? x : leftmost;
        }
        assertEquals(start, leftmost, 2);
    }

    /** The book's marks as the reading screen keeps them. */
    private static class Marks implements BookAnnotations {
        final List<Annotation2> marks;

        Marks(Annotation2... marks) {
            this.marks = Arrays.asList(marks);
        }

        @Override
        public List<Annotation2> findRanges(String uri, int offset) {
            return marks;
        }

        @Override
        public void addRange(int start, int end, Rect state, Annotation2 info) {
        }

        @Override
        public void setSpans(List<LayoutInfo> info) {
        }

        @Override
        public void drawRange(int start, int end, Rect state, Annotation2 info) {
        }

        @Override
        public boolean isEmpty() {
            return marks.isEmpty();
        }

        @Override
        public void addSpan(LayoutInfo info) {
        }

        @Override
        public void addMarks(List<Annotation2> info) {
        }

        @Override
        public void updateRange(int start, int end, Rect state, Annotation2 info) {
        }

        @Override
        public void removeMark(Annotation2 info) {
        }

        @Override
        public List<LayoutInfo> getSpans() {
            return null;
        }

        @Override
        public boolean hasSelection() {
            return false;
        }

        @Override
        public void selectMark(Annotation2 info) {
        }

        @Override
        public void deleteMark(Annotation2 info) {
        }

        @Override
        public void addMark(Annotation2 info) {
        }

        @Override
        public void deleteMarks(List<Annotation2> infos) {
        }

        @Override
        public void updateMark(Annotation2 info) {
        }
    }

    @Test
    public void longWordsBreakAtTheHyphenationPatterns() throws Exception {
        renderer.setBookProgress(new BookProgress("ch1", 0, 0));
        renderer.openBook();
        Chapter chapter = new Chapter();
        TextPage paragraph = new TextPage(null);
        CssStyle plain = new CssStyle((byte) 0);
        paragraph.setStyles(plain, plain);
        paragraph.setHighlightStyles(plain, plain);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append(i % 2 == 0 ? "conditioning " : "a ");
        }
        paragraph.appendText(text.toString().trim(), plain, plain);
        chapter.addPage(paragraph);
        deliver("ch1", chapter);

        int hyphenated = 0;
        for (int j = 0; j < paragraph.getSegmentCount(); j++) {
            TextLine line = paragraph.getSegment(j);
            if (paragraph.getElement(line.endIndex).wrapAfter) {
                hyphenated++;
                // Count back to the start of the word: con|di|tion|ing allows 3, 5 and 9.
                int start = line.endIndex;
                while (start > 0 && paragraph.getElement(start - 1).character != ' ') {
                    start--;
                }
                int cut = line.endIndex - start + 1;
                assertTrue("cut at " + cut, cut == 3 || cut == 5 || cut == 9);
            }
            // No line ends inside a word without a hyphen.
            int end = line.endIndex;
            if (end + 1 < paragraph.getElementCount() && !paragraph.getElement(end).wrapAfter) {
                assertTrue(paragraph.getElement(end).character == ' ' || paragraph.getElement(end + 1).character == ' ');
            }
        }
        assertTrue(hyphenated > 0);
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
