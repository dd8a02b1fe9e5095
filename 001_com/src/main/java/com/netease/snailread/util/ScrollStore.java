package com.netease.snailread.util;

import android.util.LruCache;

/**
 * Where a review page was scrolled to, kept while the app runs so that reopening the review
 * brings the reader back there.
 */
public class ScrollStore {

    private static final LruCache<Long, int[]> states = new LruCache<Long, int[]>(32);

    public static void saveScrollState(long id, int position, int offset, int topOffset) {
        states.put(id, new int[]{position, offset, topOffset});
    }

    /** {position, offset, topOffset}, or null when nothing was saved for this id. */
    public static int[] loadScrollState(long id) {
        return states.get(id);
    }
}
