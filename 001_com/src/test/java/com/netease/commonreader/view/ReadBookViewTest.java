package com.netease.commonreader.view;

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
import android.view.MotionEvent;
import android.view.View;

import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.OpeningBookException;
import com.netease.commonreader.TextLine;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.cache.AppContextHolder;
import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.css.style.StyleSheet;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.LayoutInfo;
import com.netease.commonreader.layout.TextPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's view as a reading screen uses it: the book opens at a chapter, the page draws and
 * turns forward and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookViewTest {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    /** The host's content loader: hands a chapter to whoever the engine registered for it. */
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
            return true;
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

    private ReadBookView view;
    private Content content;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        content = new Content();
        view = new ReadBookView(app);
        view.setTypefaceHelp(new Fonts());
        LayoutInfo source = new LayoutInfo();
        source.payload = new ChapterIndex(Arrays.asList(
                new ChapterEntry("ch1", 0, "One"), new ChapterEntry("ch2", 1, "Two")));
        view.setBookSource(source);
        view.setCommentIcon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        view.setTextSize(24f);
        view.setReadBackgroundColor(Color.WHITE);
    }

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

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    private static int ink(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Opens the book at chapter ch1 and lets the host deliver its content. */
    private void openFirstChapter() throws Exception {
        view.openBook(new ArrayList<>(), new TextLine("ch1", 0, 0, 0, 0f, 0f), content);
        // The page is laid out once the view has its size.
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
        idleUntil(() -> view.isReady() && content.listeners.containsKey("ch1"));
        assertTrue(view.isReady());

        final Chapter chapter = chapter(6);
        content.listeners.get("ch1").onContentLoaded("ch1", chapter);
        idleUntil(() -> chapter.getMarks() != null && chapter.getMarks().size() > 1
                && view.getBookProgress() != null && "ch1".equals(view.getBookProgress().getText()));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void opensAChapterDrawsItsPageAndTurnsPages() throws Exception {
        openFirstChapter();

        TextLine first = view.getBookProgress();
        assertEquals("ch1", first.getText());
        assertEquals(0, first.getStart());
        assertEquals(0, first.getEnd());
        Bitmap page = view.getCurrentPageSnapshot();
        assertNotNull(page);
        assertTrue("ink " + ink(page), ink(page) > 50);

        view.nextPage();
        TextLine second = view.getBookProgress();
        assertEquals("ch1", second.getText());
        assertTrue(second.getStart() > 0 || second.getEnd() > 0);

        view.prevPage();
        TextLine back = view.getBookProgress();
        assertEquals(0, back.getStart());
        assertEquals(0, back.getEnd());
        assertFalse(view.isTurning());

        // A turn through the page-turn protocol (here with no animation) ends on the next page as
        // well.
        view.setPageAnimation(4);
        view.startPageFlip();
        idleUntil(() -> !view.isTurning() && view.getBookProgress().getEnd() + view.getBookProgress().getStart() > 0);
        assertEquals(second.getStart(), view.getBookProgress().getStart());
        assertEquals(second.getEnd(), view.getBookProgress().getEnd());
    }

    @Test
    public void aTapOnTheRightTurnsForwardAndOnTheLeftBack() throws Exception {
        view.setPageAnimation(4);
        openFirstChapter();
        View page = view.findViewById(com.netease.commonreader.R.id.book_page_view);

        tap(page, WIDTH - 20, HEIGHT / 2);
        TextLine next = view.getBookProgress();
        assertTrue(next.getStart() > 0 || next.getEnd() > 0);

        tap(page, 20, HEIGHT / 2);
        assertEquals(0, view.getBookProgress().getStart());
        assertEquals(0, view.getBookProgress().getEnd());
    }

    private static void tap(View page, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.shadowMainLooper().idle();
    }

    @Test(expected = OpeningBookException.class)
    public void aPageCannotTurnBeforeTheBookIsOpen() throws Exception {
        view.nextPage();
    }
}
