package com.netease.snailread.view.book.anim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.netease.snailread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Pulling the page down far enough adds the page's bookmark, or removes it when the page is marked
 * (both are the page view's bookmark toggle, action 1); a short pull does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {

    private final List<Integer> actions = new ArrayList<>();
    private int frames;

    private PullDownView newPullDown(final boolean marked) {
        Context context = RuntimeEnvironment.getApplication();
        PullDownView view = new PullDownView(context);
        view.setPullDownListener(new PullDownView.PullDownListener() {
            @Override
            public void onPullDownAction(int action) {
                actions.add(action);
            }

            @Override
            public boolean[] getTurnFlags() {
                return new boolean[]{marked, true};
            }

            @Override
            public void drawPullDown(float dis) {
                frames++;
            }
        });
        view.setSize(480, 800);
        // as the page view sets the day theme
        view.setBookMarkBitmaps(BitmapFactory.decodeResource(context.getResources(), R.drawable.text_ic_bookmark),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_empty));
        view.setPullDownArrow(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_pull_down_arrow));
        view.setSlideUpArrow(BitmapFactory.decodeResource(context.getResources(), R.drawable.book_slideup_arrow));
        view.setLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_illustration));
        view.applyTheme();
        view.setPageBitmap(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        return view;
    }

    private void pull(PullDownView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.handleTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.handleTouch(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 240,
                    fromY + (toY - fromY) * i / 4, 0));
            view.render(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
        view.handleTouch(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 240, toY, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongPullTogglesTheBookmarkAndAShortOneDoesNothing() {
        pull(newPullDown(false), 100, 500);
        pull(newPullDown(true), 100, 500);
        pull(newPullDown(false), 100, 130);
        assertEquals("[1, 1, 0]", actions.toString());
        assertEquals(true, frames > 0);
    }
}
