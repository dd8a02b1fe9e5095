package com.netease.snailread.view.book.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The page animations the settings offer (none, slide, cover, curl, simulation) turn the pages of a
 * book through the page view's protocol: a turn forward and back succeeds in the middle of the
 * book, a turn past the first or the last page is refused (TURNOVER), and the page view is asked
 * for the pages before each turn.
 */
@RunWith(RobolectricTestRunner.class)
public class PageAnimationTest {

    private static final int W = 480;
    private static final int H = 800;

    /** A book of a few pages standing in for the page view: it moves its page on a successful turn. */
    static class Book implements PageAnimation.PageAnimationListener {
        final PageAnimation anim;
        final int pages;
        int page;
        int prepared;
        int frames;
        final List<String> results = new ArrayList<>();
        final Bitmap cur = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        final Bitmap other = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));

        Book(PageAnimation anim, int pages, int page) {
            this.anim = anim;
            this.pages = pages;
            this.page = page;
            anim.setListener(this);
        }

        @Override
        public boolean prepareFrame() {
            prepared++;
            if (anim.getDirection() == 1) {
                if (page == 0) {
                    return false;
                }
                anim.setPageBitmaps(other, cur, null);
            } else {
                if (page == pages - 1) {
                    return false;
                }
                anim.setPageBitmaps(null, cur, other);
            }
            return true;
        }

        @Override
        public void drawTurnFrame() {
            frames++;
            anim.drawFrame(canvas);
        }

        @Override
        public void onTurnResult(int action, PageAnimation.TurnResult result) {
            results.add(action + ":" + result);
            if (result == PageAnimation.TurnResult.TURNSUCCESS) {
                page += action == 2 ? 1 : -1;
            }
        }
    }

    /** Lets a running turn reach its end: the clock moves past the turn's duration first. */
    private static void settle() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<PageAnimation> allKinds(Context context) {
        List<PageAnimation> kinds = new ArrayList<>();
        kinds.add(new NoPageAnimation(context, W, H));
        kinds.add(new SlidePageAnimation(context, W, H));
        kinds.add(new CoverPageAnimation(context, W, H));
        kinds.add(new CurlPageAnimation(context, W, H));
        kinds.add(new SimulationPageAnimation(context, W, H));
        return kinds;
    }

    @Test
    public void eachAnimationTurnsForwardAndBackAndStopsAtTheEnds() {
        Context context = RuntimeEnvironment.getApplication();
        for (PageAnimation anim : allKinds(context)) {
            String kind = anim.getClass().getSimpleName();
            Book book = new Book(anim, 3, 1);

            anim.turnToNext();
            settle();
            assertEquals(kind, 2, book.page);
            // the last page: no page to turn to
            anim.turnToNext();
            settle();
            assertEquals(kind, 2, book.page);

            anim.turnToPrev();
            settle();
            anim.turnToPrev();
            settle();
            assertEquals(kind, 0, book.page);
            anim.turnToPrev();
            settle();
            assertEquals(kind, 0, book.page);

            assertEquals(kind, "[2:TURNSUCCESS, 2:TURNOVER, 1:TURNSUCCESS, 1:TURNSUCCESS, 1:TURNOVER]",
                    book.results.toString());
            assertEquals(kind, 5, book.prepared);
        }
    }

    @Test
    public void aSwipeToTheLeftTurnsToTheNextPage() {
        Context context = RuntimeEnvironment.getApplication();
        for (PageAnimation anim : allKinds(context)) {
            String kind = anim.getClass().getSimpleName();
            Book book = new Book(anim, 3, 1);
            long t = SystemClock.uptimeMillis();
            anim.handleTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 600, 0));
            anim.handleTouch(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 610, 0));
            anim.handleTouch(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 120, 620, 0));
            anim.handleTouch(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 620, 0));
            settle();
            assertEquals(kind + " " + book.results, 2, book.page);
            assertTrue(kind, book.results.contains("2:TURNSUCCESS"));
        }
    }
}
