package com.netease.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The disk cache's rules: keys go to the bucket of their first two hex digits, writes keep count
 * and size, the numbers survive a restart, and trims by age remove only older entries. (The
 * count the index loader makes also holds the folder's own items, so changes are measured from it.)
 */
public class DiskCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DiskCache open(File dir) throws InterruptedException {
        DiskCache cache = new DiskCache(dir.getPath() + "/", 1024 * 1024, 100, false);
        long end = System.currentTimeMillis() + 5000;
        while (!cache.ready && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(cache.ready);
        return cache;
    }

    private static void write(CacheEntry entry, int length) throws Exception {
        OutputStream os = entry.openOutputStream(false);
        os.write(new byte[length]);
        os.close();
        entry.commit();
    }

    @Test
    public void entriesGoToTheirBucketAndKeepCountAndSizeAcrossRestart() throws Exception {
        File dir = folder.newFolder("cache");
        DiskCache cache = open(dir);

        int base = cache.getCount();
        long baseSize = cache.getSize();
        CacheEntry entry = cache.get("3fabc");
        write(entry, 100);
        write(cache.get("3f0001"), 20);

        assertEquals(new File(dir, "3f/3fabc"), entry.getFile());
        assertTrue(entry.isValid());
        assertEquals(base + 2, cache.getCount());
        assertEquals(baseSize + 120, cache.getSize());
        // too short to name a bucket
        assertNull(cache.get("3f"));

        // rewriting an entry counts its new length only
        write(entry, 50);
        assertEquals(base + 2, cache.getCount());
        assertEquals(baseSize + 70, cache.getSize());

        cache.flush();
        DiskCache reopened = open(dir);
        assertEquals(cache.getCount(), reopened.getCount());
        assertEquals(cache.getSize(), reopened.getSize());

        assertTrue(reopened.get("3fabc").delete());
        assertEquals(base + 1, reopened.getCount());
        assertEquals(baseSize + 20, reopened.getSize());
    }

    @Test
    public void trimByAgeRemovesOnlyEntriesUsedBeforeTheTime() throws Exception {
        DiskCache cache = open(folder.newFolder("cache"));
        int base = cache.getCount();
        long baseSize = cache.getSize();
        CacheEntry old = cache.get("a1old");
        CacheEntry fresh = cache.get("b2new");
        write(old, 10);
        write(fresh, 10);
        long now = System.currentTimeMillis();
        old.setLastAccessTime(now - 3600 * 1000L);
        fresh.setLastAccessTime(now);

        ProgressTracker tracker = new ProgressTracker();
        cache.trim(tracker, now - 60 * 1000L);

        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertEquals(base + 1, cache.getCount());
        assertEquals(baseSize + 10, cache.getSize());

        // a full trim empties the cache and starts its numbers anew
        cache.trim(new ProgressTracker());
        assertFalse(fresh.exists());
        assertEquals(0, cache.getCount());
        assertEquals(0, cache.getSize());
    }
}
