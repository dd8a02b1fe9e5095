/*
 * Holds the content URI through which CacheDao reads and writes HTTP cache rows via a
 * ContentResolver.
 */
package com.netease.http.cache;

import android.net.Uri;
import android.provider.BaseColumns;

public class CacheContract {

    public static final class Columns implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.netease.snailread/httpCacheTable");
    }
}
