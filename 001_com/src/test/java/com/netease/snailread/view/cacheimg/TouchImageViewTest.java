package com.netease.snailread.view.cacheimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's image viewer: the picture starts fitted, pinch and double tap zoom it, a drag pans
 * it within its edges, and the pager tells when the user pulls past the first or last picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchImageViewTest {

    private Activity activity;
    private TouchImageView view;
    private final List<String> taps = new ArrayList<>();
    private long time;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new TouchImageView(activity);
        root.addView(view, new FrameLayout.LayoutParams(400, 400));
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        view.setImageBitmap(picture);
        view.setOnTapListener(new TouchImageView.OnTapListener() {
            @Override
            public void onSingleTap() {
                taps.add("single");
            }

            @Override
            public void onDoubleTap() {
                taps.add("double");
            }
        });
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
        time = SystemClock.uptimeMillis();
    }

    private void send(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void tapAt(float x, float y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        time += 50;
        send(MotionEvent.ACTION_UP, x, y);
    }

    /** Runs view animations to their end: one frame starts them, the next one after the time ends them. */
    private void finishAnimation() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.draw(canvas);
        view.draw(canvas);
    }

    @Test
    public void startsFittedAndCentredAndDraws() {
        assertEquals(2f, view.getCurrentScale(), 0.001f);
        assertEquals(0f, view.getTranslateX(), 0.001f);
        assertEquals(100f, view.getTranslateY(), 0.001f);
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(200, 200));
        assertEquals(0, shot.getPixel(200, 50));
    }

    @Test
    public void doubleTapZoomsInThenDragPansWithinTheEdges() {
        tapAt(100, 200);
        time += 100;
        tapAt(100, 200);
        finishAnimation();

        assertEquals("[double]", taps.toString());
        assertEquals(3f, view.getCurrentScale(), 0.001f);
        // 600 px wide now: the tap point stays put as far as the edges allow
        assertEquals(-50f, view.getTranslateX(), 0.5f);
        // 300 px high in 400: still centred
        assertEquals(50f, view.getTranslateY(), 0.5f);

        // drag 100 px left
        time += 500;
        send(MotionEvent.ACTION_DOWN, 300, 200);
        for (int i = 1; i <= 5; i++) {
            time += 16;
            send(MotionEvent.ACTION_MOVE, 300 - 20 * i, 200);
        }
        send(MotionEvent.ACTION_UP, 200, 200);
        assertEquals(-150f, view.getTranslateX(), 0.5f);
        // a long drag stops at the right edge of the picture: 400 - 600
        time += 500;
        send(MotionEvent.ACTION_DOWN, 300, 200);
        for (int i = 1; i <= 5; i++) {
            time += 16;
            send(MotionEvent.ACTION_MOVE, 300 - 60 * i, 210);
        }
        send(MotionEvent.ACTION_UP, 0, 210);
        assertEquals(-200f, view.getTranslateX(), 0.5f);
        assertEquals(50f, view.getTranslateY(), 0.5f);

        // a second double tap goes back to the fitted scale
        time += 500;
        tapAt(200, 200);
        time += 100;
        tapAt(200, 200);
        finishAnimation();
        assertEquals(2f, view.getCurrentScale(), 0.001f);
        assertEquals(0f, view.getTranslateX(), 0.5f);
    }

    @Test
    public void pinchZoomsUpToThreeTimesTheFittedScale() {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        float[][] steps = {{150, 250}, {140, 260}, {100, 300}, {50, 350}, {0, 400}};
        for (int s = 0; s < steps.length; s++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[s][i];
                coords[i].y = 200;
            }
            if (s == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            } else {
                time += 16;
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        float zoomed = view.getCurrentScale();
        assertTrue("scale " + zoomed, zoomed > 2.5f);
        assertTrue("scale " + zoomed, zoomed <= 6.001f);
    }

    @Test
    public void scaleAndTranslationRules() {
        // smaller content is centred whatever the drag
        assertEquals(50f - 10f, TouchImageView.computeTranslation(400, 300, 10, 99), 0.001f);
        // larger content stops at both edges
        assertEquals(-50f, TouchImageView.computeTranslation(400, 600, -150, -100), 0.001f);
        assertEquals(50f, TouchImageView.computeTranslation(400, 600, -50, 80), 0.001f);
        assertEquals(0f, TouchImageView.computeFocusDelta(400, 300, 50, 30), 0.001f);
        assertEquals(200f, TouchImageView.computeFocusPosition(400, 300, 50, 10), 0.001f);
        // zoom is kept within [min, max]
        assertEquals(1.5f, TouchImageView.computeScale(6, 2, 4, 2), 0.001f);
        assertEquals(0.5f, TouchImageView.computeScale(6, 2, 4, 0.25f), 0.001f);
    }

    @Test
    public void galleryPagerReportsPullsPastItsEnds() {
        GalleryViewPager pager = new GalleryViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View v, Object object) {
                return v == object;
            }
        });
        final List<String> edges = new ArrayList<>();
        pager.setOnSideListener(new GalleryViewPager.OnEdgeListener() {
            @Override
            public void onFirstImage() {
                edges.add("first");
            }

            @Override
            public void onLastImage() {
                edges.add("last");
            }
        });
        activity.setContentView(pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);

        swipe(pager, 100, 300);
        swipe(pager, 300, 100);
        pager.setCurrentItem(1, false);
        swipe(pager, 300, 100);
        assertEquals("[first, last]", edges.toString());
    }

    private void swipe(View target, float fromX, float toX) {
        time += 500;
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 4; i++) {
            time += 16;
            target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 200, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, toX, 200, 0));
    }
}
