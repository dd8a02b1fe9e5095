package com.netease.snailread.view.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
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

/** An image of the book opens full screen and zooms in and out with the zoom controls. */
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
    }
}
