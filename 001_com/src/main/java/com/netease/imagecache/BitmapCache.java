/*
 * Keeps decoded bitmaps in one process-wide memory cache keyed by the hash of the image url, and
 * loads cache misses through a task executor. A load checks the cache first and answers at once on
 * a hit. On a miss it submits a ResourceTransaction and keeps a weak reference to the caller's
 * callback under the task serial. The executor reports back through onResult or onStatus, which
 * remove that callback, let it accept the key, and post a message to a main-thread handler. The
 * handler delivers the bitmap, and the type in the profile's low byte decides whether it is
 * rounded, cached as is, or only passed on.
 */
package com.netease.imagecache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.TaskExecutor;
import com.netease.http.task.TaskListener;
import com.netease.snailread.bitmap.LoadedImage;
import com.netease.snailread.bitmap.ResourceTransaction;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class BitmapCache implements TaskListener {
    private static final int STATUS_EMPTY = 1;
    private static final int STATUS_LOADED = 2;
    private static BitmapCache instance;
    private LruCache<Integer, Bitmap> memoryCache;
    private SparseArray<WeakReference<ImageCallback>> callbackRefs = new SparseArray<WeakReference<ImageCallback>>();
    private TaskExecutor dispatcher;
    private RequestQueue storage;
    /**
     * Built on the main looper, so deliverResult and notifyEmpty always run on the main thread,
     * whatever thread the executor reports from.
     */
    Handler handler = new MainThreadHandler(Looper.getMainLooper());

    public static final int withBit8(int cType, boolean flip) {
        if (flip) {
            // Sets flag bit 8; for example withBit8(2, true) gives 0x102, and the low type byte
            // stays 2.
            cType |= 0x100;
        }
        return cType;
    }

    public static final int withBit9(int cType, boolean flip) {
        if (flip) {
            cType |= 0x200;
        }
        return cType;
    }

    // The type lives in the low byte of a profile; higher bits are flags.
    private static final int typeOf(int type) {
        return type & 0xff;
    }

    private class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_LOADED:
                    deliverResult(msg.arg1, msg.obj);
                    break;
                case STATUS_EMPTY:
                    notifyEmpty(msg.arg1, (ImageCallback)msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private BitmapCache() {
        dispatcher = new TaskExecutor();
        storage = new RequestQueue();
        RequestDispatcher d = new RequestDispatcher(dispatcher, storage);
        dispatcher.setCallback(d);
        int max = (int)(Runtime.getRuntime().maxMemory() >> 10);
        // max is the heap limit in KiB, which is the unit BitmapLruCache.measure returns. For
        // example, a 256 MiB heap gives max 262144, so the cache holds 16384 KiB. The /12 branch
        // only applies to heaps of 200 KiB or less.
        int cacheSize = max > 200 ? max / 16 : max / 12;
        memoryCache = new BitmapLruCache(this, cacheSize);
    }

    synchronized public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * 立刻清理内存缓存，调用时注意:
     * 1.是否影响体验。
     * 2.避免多次清理。
     */
    public void clearMemory() {
        memoryCache.evictAll();
    }

    public void release() {
        // Clearing the singleton makes the next getInstance build a fresh cache and executor. Code
        // that still holds this instance sees a null dispatcher, so startLoad returns -1 and
        // trimMemory does nothing.
        instance = null;
        memoryCache.evictAll();
        if (dispatcher != null) {
            dispatcher.shutdown();
            dispatcher = null;
        }
        if (storage != null) {
            storage.shutdown();
            storage = null;
        }
    }

    public static String buildKey(String url, int profile, int width, int height) {
        return url;
    }

    public void trimMemory(int level) {
        if (level > 0 && dispatcher != null) {
            // Only a positive level reaches the executor, and it is passed on unchanged as the
            // cancelTask argument.
            dispatcher.cancelTask(level);
        }
    }

    public Bitmap getBitmap(String url, int profile) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(url)) {
            bitmap = null;
        } else {
            // The profile argument plays no part in the lookup, so all profiles of one url share a
            // single entry.
            bitmap = memoryCache.get(url.hashCode());
            if (bitmap != null && bitmap.isRecycled()) {
                // A recycled bitmap counts as a miss, but it stays in the LRU until it is evicted.
                bitmap = null;
            }
        }
        return bitmap;
    }

    private void cacheBitmap(String key, Bitmap bitmap, int profile) {
        int type = typeOf(profile);
        // Only types 1 and 2 are cached. For example, profile 0x201 has type 1 and is stored,
        // while 0x400 has type 0 and is not.
        if (bitmap != null && (type == 2 || type == 1)) {
            Integer k = Integer.valueOf(key.hashCode());
            memoryCache.put(k, bitmap);
        }
    }

    private int startLoad(String url, int profile, ImageCallback cb, int maxSize, int size, int timeout, int priority, String cacheDir) {
        int id;
        ResourceTransaction task = ResourceTransaction.create(url, true, true, profile, maxSize, size);
        task.setListener(this);
        task.setTag(timeout);
        task.setPriority(priority);
        task.setChecker(cb);
        task.setCacheDir(cacheDir);
        // The callback is registered before submit, so a result that arrives quickly can still
        // find it. It is registered even when the dispatcher is null and -1 is returned.
        registerCallback(task.getSerial(), cb);
        if (dispatcher != null) {
            dispatcher.submit(task);
            id = task.getSerial();
        } else {
            id = -1;
        }
        return id;
    }

    protected synchronized void registerCallback(int id, ImageCallback cb) {
        if (cb != null) {
            // The cache holds the callback only weakly. If the caller drops it, takeCallback later
            // yields null and the result is silently discarded.
            WeakReference<ImageCallback> ref = new WeakReference<ImageCallback>(cb);
            callbackRefs.put(id, ref);
        }
    }

    private int keyHash(String url) {
        return url == null ? 0 : url.hashCode();
    }

    public int loadImage(StringBuilder sb, int profile, String url, ImageCallback cb,
            int maxSize, int size, int timeout, int priority) {
        return loadImageTagged(sb, profile, url, cb, maxSize, size, timeout, priority, null);
    }

    public int loadImageTagged(StringBuilder sb, int profile, String url, ImageCallback cb,
            int maxSize, int size, int timeout, int priority, String cacheDir) {
        if (hasNoTypeBits(profile)) {
            // A profile with none of bits 8–10 set gets bit 9. For example, 1 becomes 0x201, and
            // typeOf still reads 1.
            profile = withBit9(profile, true);
        }
        return loadInternal(sb, profile, url, cb, maxSize, size, timeout, priority, cacheDir);
    }

    public int loadSimple(StringBuilder sb, String url, int maxSize, int size, ImageCallback cb) {
        // 1024 is 0x400 (bit 10), so loadImageTagged keeps it unchanged. Its type is 0, so the
        // image is delivered but never cached.
        return loadImage(sb, 1024, url, cb, maxSize, size, 2, 0);
    }

    // True when none of the flag bits 8-10 are set.
    private boolean hasNoTypeBits(int profile) {
        return (profile & 0x700) == 0;
    }

    private int loadInternal(StringBuilder sb, int profile, String url, ImageCallback cb,
            int size, int mSize, int timeout, int priority, String cacheDir) {
        int seq;
        if (cb == null) {
            // Returns -1 when no task was started: a null callback, an empty url, or a cache hit.
            // Otherwise it returns the task serial.
            seq = -1;
        } else {
            if (cb instanceof ResettableCallback) {
                ResettableCallback c = (ResettableCallback) cb;
                c.reset();
            }
            if (TextUtils.isEmpty(url)) {
                // The callback runs synchronously on the caller's thread, with an empty key and a
                // null bitmap.
                cb.onBitmap("", null);
                seq = -1;
            } else {
                String key = buildKey(url, profile, size, mSize);
                if (cb instanceof ResettableCallback) {
                    ResettableCallback c = (ResettableCallback) cb;
                    // key is private to ResettableCallback and is reachable here only because both
                    // classes are nested in this one.
                    c.key = keyHash(key);
                }
                String k = String.valueOf(keyHash(key));
                if (sb != null) {
                    // sb receives the same decimal hash string that onBitmap will later get as its
                    // key.
                    sb.append(k);
                }
                Bitmap res = getBitmap(key, profile);
                if (res != null) {
                    int type = typeOf(profile);
                    switch (type) {
                        case 0:
                        case 3:
                            // On a hit, every known type is delivered synchronously on the
                            // caller's thread. A type above 3 gets no callback, and -1 is still
                            // returned.
                            cb.onBitmap(k, res);
                            break;
                        case 1:
                            cb.onBitmap(k, res);
                            break;
                        case 2:
                            cb.onBitmap(k, res);
                            break;
                    }
                    seq = -1;
                } else {
                    seq = startLoad(url, profile, cb, size, mSize, timeout, priority, cacheDir);
                }
            }
        }
        return seq;
    }

    private synchronized ImageCallback takeCallback(int seq) {
        ImageCallback cb;
        WeakReference<ImageCallback> ref = callbackRefs.get(seq);
        if (ref != null) {
            cb = ref.get();
            // Removing the entry means each serial delivers at most once. The result is null if
            // the entry was never registered, was already taken, or its callback was
            // garbage-collected.
            callbackRefs.remove(seq);
        } else {
            cb = null;
        }
        return cb;
    }

    private void notifyEmpty(int urlHash, ImageCallback cb) {
        if (cb != null) {
            cb.onBitmap(String.valueOf(urlHash), null);
        }
    }

    private void deliverResult(int cbKey, Object args) {
        if (args != null) {
            LoadResult result = (LoadResult)args;
            LoadedImage image = result.data;
            String path = image.url;
            // The profile travels back from the loader in the image's sampleSize field, and its
            // low byte picks the branch below.
            int profile = image.sampleSize;
            Bitmap res = image.bitmap;
            ImageCallback cb = result.callback;
            String key = String.valueOf(keyHash(path));
            if (res == null) {
                // A null bitmap is passed straight to the callback and is not cached.
                cb.onBitmap(key, res);
            } else {
                int type = typeOf(profile);
                switch (type) {
                    case 0:
                    case 3:
                        cb.onBitmap(key, res);
                        break;
                    case 1:
                        // roundedBitmap draws a copy with 5-pixel corners and may return null.
                        // cacheBitmap skips a null, so the callback may then receive null.
                        Bitmap bmp = BitmapUtils.roundedBitmap(res);
                        // The url given to cacheBitmap hashes the same way as in getBitmap, so a
                        // later load of this url hits the rounded copy.
                        cacheBitmap(path, bmp, 1);
                        cb.onBitmap(key, bmp);
                        break;
                    case 2:
                        cacheBitmap(path, res, 2);
                        cb.onBitmap(key, res);
                        break;
                }
            }
        }
    }

    /**
     * arg1 carries the url hash, which notifyEmpty passes on as the key string.
     */
    private void postCallback(int urlHash, ImageCallback cb) {
        handler.obtainMessage(STATUS_EMPTY, urlHash, 0, cb).sendToTarget();
    }

    private void postResult(int cbKey, int code, Object data) {
        // The message goes to the STATUS_LOADED branch, which carries the LoadResult in msg.obj.
        handler.obtainMessage(STATUS_LOADED, cbKey, code, data).sendToTarget();
    }

    static class LoadResult {
        /**
         * Pairs the loaded image with its callback, so both travel to the main thread in one
         * message.
         */
        LoadedImage data;
        ImageCallback callback;
    }

    /**
     * The callback is removed before any check, so a status ends delivery for that id. Only a
     * BaseCallback with a String source and code other than 10005 is told, with a null bitmap.
     */
    @Override
    public void onStatus(int code, int type, int cbKey, Object streamSource) {
        ImageCallback cb;
        cb = takeCallback(cbKey);

        if (streamSource != null && cb != null && code != 10005
                && (cb instanceof BaseCallback)) {
            String key = String.valueOf(((String)streamSource).hashCode());
            // The second argument to accept is the url hash itself.
            if (cb.accept(key, ((String)streamSource).hashCode())) {
                postCallback(((String)streamSource).hashCode(), cb);
            }
        }
    }

    @Override
    public void onResult(int code, int type, int cbKey, Object data) {
        // The callback is taken first, so a repeated result for the same serial finds nothing. A
        // callback that rejects the key through accept also loses its registration.
        ImageCallback cb = takeCallback(cbKey);
        if (cb != null && data != null) {
            LoadedImage loaded = (LoadedImage) data;
            String path = loaded.url;
            if (path != null) {
                String key = String.valueOf(path.hashCode());
                if (cb.accept(key, path.hashCode())) {
                    LoadResult res = new LoadResult();
                    res.callback = cb;
                    res.data = loaded;
                    postResult(cbKey, code, res);
                }
            }
        }
    }

    public interface ImageCallback {
        void onBitmap(String key, Bitmap bitmap);

        /**
         * Called on the reporting thread before anything is posted; returning false drops the
         * result.
         */
        boolean accept(String key, int type);
    }

    public static abstract class ResettableCallback implements ImageCallback {
        /**
         * Holds -1 until loadInternal stores the url hash; reset puts it back to -1 on each new
         * load.
         */
        private int key = -1;

        protected void reset() {
            key = -1;
        }
    }

    /**
     * onStatus notifies only callbacks of this type.
     */
    public static abstract class BaseCallback extends ResettableCallback {
    }
}
