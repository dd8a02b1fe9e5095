package com.netease.snailread.view.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.netease.commonreader.view.imageex.ImageViewTouch;
import com.netease.common.AppContext;
import com.netease.snailread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** An image of the book opens full screen and zooms in and out with the zoom controls and a pinch. */
@RunWith(RobolectricTestRunner.class)
public class BookImageViewTest {

    @Test
    public void anImageOpensAndZooms() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "illustration.png");
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BookImageView imageView = new BookImageView(activity, null);
        activity.setContentView(imageView);
        imageView.showImage(new Rect(0, 0, 200, 150), file.getAbsolutePath(), "A caption", true);
        shadowOf(Looper.getMainLooper()).idle();

        ImageViewTouch touch = (ImageViewTouch) imageView.findViewById(R.id.imageView_touch);
        assertEquals(View.VISIBLE, touch.getVisibility());
        float start = touch.getScale();

        imageView.findViewById(R.id.img_zoom_control_in).performClick();
        assertTrue("zoomed in: " + touch.getScale(), touch.getScale() > start);
        imageView.findViewById(R.id.img_zoom_control_out).performClick();
        assertEquals(start, touch.getScale(), 0.01f);

        // A pinch whose fingers all but meet (100 px apart, then 4, then 110) zooms by 110 / 100.
        touch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 75, 0));
        pinch(touch, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        pinch(touch, MotionEvent.ACTION_MOVE, 4);
        pinch(touch, MotionEvent.ACTION_MOVE, 110);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start * 1.1f, touch.getScale(), 0.01f);
    }

    private static void pinch(View view, int action, float spacing) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = 100 + (i == 0 ? -spacing : spacing) / 2;
            coords[i].y = 75;
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
