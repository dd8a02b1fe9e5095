package com.netease.snailread.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.image.Builder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The image-size rules covers and avatars rest on: only pictures on the image host get a size,
 * GIFs never, and a bound of 0 leaves that side free.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUrlHelperTest {

    static final String COVER = "https://nos.example/cover/1001.png";

    @Test
    public void onlyPicturesOnTheImageHostAreSized() {
        assertTrue(Builder.isImageHost(COVER));
        assertTrue(Builder.isImageHost("http://img.example/a.jpg"));
        assertFalse(Builder.isImageHost("https://api.example/book/info.json"));
        assertFalse(Builder.isImageHost("file:///sdcard/a.png"));

        assertEquals(COVER + "?imageView&thumbnail=120x0", ImageUrlHelper.toSizedUrl(COVER, 120));
        assertEquals("https://api.example/a.png", ImageUrlHelper.toSizedUrl("https://api.example/a.png", 120));
        assertEquals("https://nos.example/a.gif", ImageUrlHelper.toSizedUrl("https://nos.example/a.gif", 120));
        assertEquals(null, ImageUrlHelper.toSizedUrl(null, 120));
    }

    @Test
    public void boundsOfZeroLeaveThatSideFreeAndAnEarlierSizeIsReplaced() {
        assertEquals(COVER, ImageUrlHelper.toBoundedUrl(COVER, 0, 0));
        assertEquals(COVER + "?imageView&thumbnail=300x0", ImageUrlHelper.toBoundedUrl(COVER, 300, 0));
        assertEquals(COVER + "?imageView&thumbnail=0x200", ImageUrlHelper.toBoundedUrl(COVER, 0, 200));
        assertEquals(COVER + "?imageView&thumbnail=300x200", ImageUrlHelper.toBoundedUrl(COVER, 300, 200));
        String sized = ImageUrlHelper.toSizedUrl(COVER, 120);
        assertEquals(COVER + "?imageView&thumbnail=60x0", ImageUrlHelper.toSizedUrl(sized, 60));
    }
}
