package com.netease.commonreader.view.curl;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The page-turn effects (view/curl): a turn to the next page, to the previous page, one the host
 * refuses, a swipe, and the frame drawn while a page slides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnTest {

    private static final int WIDTH = 600;
    private static final int HEIGHT = 800;

    /** Records what the effect reports to its host. */
    private static class Host implements CurlAnimationBase.TurnListener {
        boolean allow = true;
        int moves;
        final List<String> ends = new ArrayList<>();

        @Override
        public void onTurnStart() {
            moves++;
        }

        @Override
        public void onTurnEnd(int direction, CurlAnimationBase.TurnResult turnResult) {
            ends.add(direction + ":" + turnResult);
        }

        @Override
        public boolean canStartTurn() {
            return allow;
        }
    }

    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    private static Bitmap page(int color) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void turnsToNextAndPreviousPage() {
        CurlPageTurn turn = new CurlPageTurn(RuntimeEnvironment.getApplication(), WIDTH, HEIGHT);
        turn.setListener(host);
        turn.startTurnForward();
        turn.startTurnBackward();
        host.allow = false;
        turn.startTurnForward();
        assertEquals(java.util.Arrays.asList("1:TURNSUCCESS", "2:TURNSUCCESS", "1:TURNOVER"), host.ends);
    }

    @Test
    public void swipesAndTapsPickTheDirection() {
        CurlPageTurn turn = new CurlPageTurn(RuntimeEnvironment.getApplication(), WIDTH, HEIGHT);
        turn.setListener(host);
        // A swipe to the left.
        turn.handlePointerEvent(event(MotionEvent.ACTION_DOWN, 500, 400));
        turn.handlePointerEvent(event(MotionEvent.ACTION_MOVE, 200, 410));
        turn.handlePointerEvent(event(MotionEvent.ACTION_UP, 200, 410));
        // A tap on the left half, then on the right half.
        turn.handlePointerEvent(event(MotionEvent.ACTION_DOWN, 100, 400));
        turn.handlePointerEvent(event(MotionEvent.ACTION_UP, 100, 400));
        turn.handlePointerEvent(event(MotionEvent.ACTION_DOWN, 500, 400));
        turn.handlePointerEvent(event(MotionEvent.ACTION_UP, 500, 400));
        // A mostly vertical drag has no direction.
        turn.handlePointerEvent(event(MotionEvent.ACTION_DOWN, 300, 100));
        turn.handlePointerEvent(event(MotionEvent.ACTION_MOVE, 310, 700));
        turn.handlePointerEvent(event(MotionEvent.ACTION_UP, 310, 700));
        assertEquals(java.util.Arrays.asList("2:TURNSUCCESS", "1:TURNSUCCESS", "2:TURNSUCCESS", "0:TURNSUCCESS"),
                host.ends);
    }

    @Test
    public void slidingTurnDrawsBothPagesAndFinishesOnStop() {
        ShadowPageTurn turn = new ShadowPageTurn(RuntimeEnvironment.getApplication(), WIDTH, HEIGHT);
        turn.setListener(host);
        turn.setPages(page(Color.RED), page(Color.BLUE), page(Color.GREEN));

        // Half way through a backward drag: the next page has slid 300 px left off the previous one.
        turn.handlePointerEvent(event(MotionEvent.ACTION_DOWN, 500, 400));
        turn.handlePointerEvent(event(MotionEvent.ACTION_MOVE, 200, 400));
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        turn.draw(new Canvas(frame));
        assertEquals(Color.BLUE, frame.getPixel(100, 400));
        assertEquals(Color.GREEN, frame.getPixel(WIDTH - 10, 400));

        turn.handlePointerEvent(event(MotionEvent.ACTION_UP, 200, 400));
        turn.stopAnimation();
        assertEquals(java.util.Arrays.asList("2:TURNSUCCESS"), host.ends);

        // Without a previous page a backward turn fails at once.
        turn.setPages(page(Color.RED), page(Color.BLUE), null);
        turn.startTurnBackward();
        assertEquals("2:TURNFAIL", host.ends.get(1));
    }
}
