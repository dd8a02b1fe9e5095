package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Pager pages bound as their screens do: the welcome guide.
 */
@RunWith(RobolectricTestRunner.class)
public class PagersTest {

    @Test
    public void guidePagesShowTitleTextAndPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginGuideViewPagerAdapter adapter = new LoginGuideViewPagerAdapter();
        adapter.activity = activity;
        adapter.titles = new String[]{"Read", "Share"};
        adapter.descriptions = new String[]{"Books everywhere", "Notes with friends"};
        adapter.images = new int[]{R.drawable.banner_default, R.drawable.book_review_pic_default};

        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        View page = findPage(pager, "Read");
        assertNotNull(page);
        assertEquals("Books everywhere", ((TextView) page.findViewById(R.id.tv_login_guide_content)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_login_guide_image)).getDrawable());

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findPage(pager, "Share"));
    }

    private static View findPage(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView titleView = (TextView) child.findViewById(R.id.tv_login_guide_title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** The image preview: one page per picture, the picture as wide as the screen. */
    @Test
    public void previewPagesShowOnePicturePerUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.view.GestureDetector detector = new android.view.GestureDetector(activity,
                new android.view.GestureDetector.SimpleOnGestureListener());
        java.util.List<String> urls = java.util.Arrays.asList("http://img.example/a.jpg", "http://img.example/b.jpg");
        android.graphics.Bitmap placeholder = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(activity, detector, urls, placeholder);
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        View page = pager.getChildAt(0);
        ImageView picture = (ImageView) page.findViewById(R.id.iv_big);
        assertNotNull(picture.getDrawable());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, picture.getLayoutParams().width);
    }
}
