package com.netease.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.netease.snailread.backend.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An image URL is fetched from the back-end stand-in once; the next load is served from memory
 * (at once, no task), and after the memory is cleared from the disk cache, without a new request.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    /**
     * The caches keep their files under the data folder, which under Robolectric is the machine's
     * own /data: a query unique to the run keeps an earlier run's file from answering.
     */
    private static final String URL = "https://nos.example/cover/1001.png?run=" + System.nanoTime();

    private BackendStub stub;

    static class Callback implements BitmapCache.ImageCallback {
        volatile Bitmap bitmap;
        volatile boolean called;

        @Override
        public void onBitmap(String key, Bitmap bitmap) {
            this.bitmap = bitmap;
            called = true;
        }

        @Override
        public boolean accept(String key, int type) {
            return true;
        }
    }

    @Before
    public void setUp() {
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        BitmapCache.getInstance().release();
        stub.stop();
    }

    private int fetches() throws Exception {
        int n = 0;
        for (JSONObject o : stub.store().received("requests")) {
            if (o.optString("url").contains("/cover/1001.png")) {
                n++;
            }
        }
        return n;
    }

    private static Callback load() throws InterruptedException {
        Callback cb = new Callback();
        BitmapCache.getInstance().loadImage(null, 2, URL, cb, 0, 0, 10, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!cb.called && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no image", cb.called);
        return cb;
    }

    @Test
    public void imageIsFetchedOnceThenServedFromMemoryAndDisk() throws Exception {
        Callback first = load();
        assertNotNull(first.bitmap);
        assertEquals(1, fetches());

        // memory: delivered at once, on this thread
        Callback second = new Callback();
        int seq = BitmapCache.getInstance().loadImage(null, 2, URL, second, 0, 0, 10, 1);
        assertEquals(-1, seq);
        assertNotNull(second.bitmap);

        // disk: after the memory is cleared the file answers, with no new request
        BitmapCache.getInstance().clearMemory();
        Callback third = load();
        assertNotNull(third.bitmap);
        assertEquals(1, fetches());
    }
}
