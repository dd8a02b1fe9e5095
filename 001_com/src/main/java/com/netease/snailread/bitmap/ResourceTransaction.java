/*
 * Loads one resource for one URL and delivers it as a LoadedImage through postResult, or reports a
 * status code through postStatus. The factory methods fix the type: 500 for images with a target
 * size and mode, and 122, 123 or 124 for epub downloads. For type 500, execute first tries an
 * asset, a local file, the disk cache and the HTTP cache, and finishes at once on a hit. Otherwise
 * it builds a Request and passes it to notifyResult. After the download, DownloadTask.decodeResult
 * picks the cache entry, may decode and resize it, and copies it into the disk cache; the listener
 * callbacks then forward the outcome. The weakly held checker decides whether cached bytes may be
 * decoded, and finish and cancel clear it.
 */
package com.netease.snailread.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapCache;
import com.netease.imagecache.BitmapCache.ImageCallback;
import com.netease.imagecache.BitmapUtils;
import com.netease.imagecache.DiskCache;
import com.netease.request.RequestManager;
import com.netease.http.core.Request;
import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;
import com.netease.http.task.TaskListener;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own TaskListener, so the outcome of the request it builds comes back through
 * onSuccess, onFailure, onResult and onStatus and is re-posted under this.url.
 */
public class ResourceTransaction extends ApiRequest implements TaskListener {

    // Matches a "<width>x<height>" style size in the "param" query parameter.
    static Pattern sizePattern = Pattern.compile("(\\d+)\\w(\\d+)");
    /**
     * Stays -1 unless create sets it. It is copied into LoadedImage.sampleSize, and the value 3
     * makes execute ask ImageUrlHelper for a bounded URL.
     */
    byte mode = -1;
    /**
     * Target size in pixels; 0 means that dimension is unconstrained, and most resize paths act
     * only when both width and height are above 0.
     */
    int width;
    int height;
    /**
     * True only for transactions made by create, which enables the disk-cache lookup, verbose
     * requests and the DiskCache.saveFile copies.
     */
    boolean useDiskCache;
    boolean keepSource;
    /**
     * When false, isCacheValid returns false, so cached or local files are never decoded and
     * results carry a null bitmap.
     */
    boolean validateCache;
    String cacheDir;
    /**
     * Set in execute just before dispatch; DownloadTask.decodeResult reads its cache key, so
     * decoding assumes execute already ran.
     */
    Request request;
    /**
     * For images this is the key built by BitmapCache.buildKey, not the raw address;
     * stripLocalSuffix derives the address that is actually fetched.
     */
    String url;
    int requestId;
    /**
     * Checked once, at dispatch time in execute; when true, no request is sent and status 0 is
     * posted instead.
     */
    boolean abandoned;
    /**
     * Held weakly, so the callback can be collected; isCacheValid then treats the cache as not
     * valid.
     */
    WeakReference<ImageCallback> checker;

    /**
     * The type goes to the superclass, and getType later selects the branch in execute, onFailure
     * and request signing.
     */
    protected ResourceTransaction(String url, boolean useDiskCache, boolean keepSource, boolean validateCache,
                                  int type) {
        super(type);
        this.url = url;
        this.useDiskCache = useDiskCache;
        this.keepSource = keepSource;
        this.validateCache = validateCache;
    }

    public void setChecker(ImageCallback checker) {
        this.checker = new WeakReference<>(checker);
    }

    public void setCacheDir(String dir) {
        cacheDir = dir;
    }

    /**
     * The incoming URL is replaced by the cache key before construction, and mode is narrowed to a
     * byte, so values outside -128..127 wrap.
     */
    public static ResourceTransaction create(String url, boolean keepSource, boolean validateCache, int mode, int width,
                                             int height) {
        url = BitmapCache.buildKey(url, width, height, mode);
        ResourceTransaction trans = new ResourceTransaction(url, true, keepSource, validateCache,
                500);
        trans.mode = (byte) mode;
        trans.width = width;
        trans.height = height;
        return trans;
    }

    /**
     * The three epub factories differ only in type: 122 is sent unsigned, 123 signed, and 124
     * signed and served only from disk cache. None uses the disk cache path.
     */
    public static ResourceTransaction createEpub(String url) {
        return new ResourceTransaction(url, false, false, false, 122);
    }

    public static ResourceTransaction createEpubAlt(String url) {
        return new ResourceTransaction(url, false, false, false, 123);
    }

    public static ResourceTransaction createEpubFull(String url) {
        return new ResourceTransaction(url, false, false, false, 124);
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        return new DownloadTask(this, result, mode, code);
    }

    @Override
    public ResultTask newTask(Vector<HttpTask> trans, Object result, int mode, int code) {
        return new DownloadTask(trans, result, mode, code);
    }

    /**
     * Acts only when both width and height are above 0 and the source differs by 10 px or more in
     * either dimension. For a 200x300 target, a 205x295 source is kept as is, while a 250x300
     * source is scaled and cropped. The new bitmap is written as JPEG at quality 75 through
     * result.loader and replaces result.bitmap. In the width-only and height-only cases,
     * result.bitmap is left unchanged.
     */
    private void applyResize(Bitmap src, LoadedImage result) {
        if (src != null && result != null && result.loader != null) {
            if (width > 0 && height > 0) {
                if (!(Math.abs(src.getWidth() - width) < 10 && Math.abs(src.getHeight() - height) < 10)) {
                    Bitmap dest = ImageUtil.scaleAndCrop(src, width, height);
                    if (dest != null && result.bitmap != dest) {
                        ImageUtil.compressToStream(dest, 75, result.loader, Bitmap.CompressFormat.JPEG);
                        // The old bitmap is recycled only after the check that dest is a different
                        // object, so a bitmap that is still being returned is never recycled.
                        result.bitmap.recycle();
                        result.bitmap = null;
                        result.bitmap = dest;
                    }
                } else {
                    result.bitmap = src;
                }
            } else if (width > 0) {
                if (Math.abs(src.getWidth() - width) < 3 && ImageUtil.scaleAndCrop(src, width, height) != null) {
                }
            } else if (height > 0) {
                if (Math.abs(src.getHeight() - height) < 3 && ImageUtil.scaleAndCrop(src, width, height) != null) {
                }
            }
        }
    }

    /**
     * Returns false whenever validateCache is off. When it is on, the result is true if no checker
     * is set (including after finish or cancel cleared it). Otherwise the callback is asked with
     * the URL hash, as a string and as an int; if the weak reference was cleared, the result is
     * false.
     */
    private boolean isCacheValid() {
        boolean isValid = false;
        if (validateCache) {
            int key = url.hashCode();
            ImageCallback callback = checker != null ? checker.get() : null;
            isValid = checker == null || callback != null && callback.accept(String.valueOf(key), key);
        }
        return isValid;
    }

    @Override
    public void cancel() {
        super.cancel();
        checker = null;
        postStatus(10005, url);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        checker = null;
    }

    @Override
    public void execute() {
        Request req = null;
        String url = this.url;
        // Only types 122, 123, 124 and 500 build anything. Any other type leaves req null and ends
        // with status 0.
        switch (getType()) {
            case 123: {
                Request request = com.netease.snailread.request.api.ApiRequest.get(url);
                request.addHeader("Content-Type", "application/epub+zip");
                request.addHeader("Accept-Encoding", "deflate");
                request.setVerbose(true);
                request.setSigned(true);
                req = request;
                break;
            }
            case 124: {
                Request request = com.netease.snailread.request.api.ApiRequest.get(url);
                request.addHeader("Content-Type", "application/epub+zip");
                request.addHeader("Accept-Encoding", "deflate");
                request.setVerbose(true);
                request.setSigned(true);
                // Type 124 differs from 123 only in asking for a disk-cache-only request.
                request.setDiskCacheOnly(true);
                req = request;
                break;
            }
            case 122: {
                Request request = com.netease.snailread.request.api.ApiRequest.get(url);
                request.addHeader("Content-Type", "application/epub+zip");
                request.addHeader("Accept-Encoding", "deflate");
                request.setVerbose(true);
                request.setSigned(false);
                // Both flags set here are overridden below: signing is set again from the type,
                // and this case has no disk-cache-only restriction.
                request.setDiskCacheOnly(false);
                req = request;
                break;
            }
            case 500: {
                // An empty URL skips every branch, so req stays null and status 0 is posted.
                if (!TextUtils.isEmpty(url)) {
                    if (URLUtil.isAssetUrl(url)) {
                        url = stripLocalSuffix(url);
                        Bitmap bm = BitmapUtils.decodeSampled(AppContext.getInstance(), url, true, width, height);
                        // The sampled decode is followed by an exact scale-and-crop only when both
                        // dimensions are given.
                        if (bm != null && width > 0 && height > 0) {
                            bm = ImageUtil.scaleAndCrop(bm, width, height);
                        }
                        // Delivers and finishes even when decoding failed, so the receiver gets a
                        // LoadedImage with a null bitmap and no loader.
                        deliverBitmap(bm, null);
                        return;
                    } else if (URLUtil.isFileUrl(url)) {
                        url = stripLocalSuffix(url);
                        Bitmap bm = isCacheValid() ?
                                width > 0 && height > 0 ?
                                        ImageUtil.scaleAndCrop(
                                                ImageUtil.decodeBounded(url.substring("file://".length()), width, height), width, height) :
                                        ImageUtil.decodeFile(url.substring("file://".length())) : null;
                        deliverBitmap(bm, null);
                        return;
                    } else if (useDiskCache) {
                        url = stripLocalSuffix(url);
                        // Mode 3 changes the URL before hashing, so its cache key differs from
                        // that of the same address in other modes.
                        if (mode == 3) {
                            url = ImageUrlHelper.toBoundedUrl(url, width, height);
                        }
                        String cacheKey = CryptoUtils2.hashKey(url);
                        com.netease.cache.CacheEntry entry = null;
                        File file = DiskCache.getCacheFile(cacheKey, cacheDir);
                        boolean bound = false;
                        int boundWidth = 0;
                        int boundHeight = 0;
                        // Only an existing, non-empty file counts as a hit. It is wrapped in an
                        // entry and registered with RequestManager under the same key.
                        if (file != null && file.exists() && file.length() > 0) {
                            entry = new com.netease.cache.CacheEntry(file.getPath());
                            RequestManager.getInstance().submitNetResponse(cacheKey, entry);
                        } else {
                            // On a miss, a size in the "param" query parameter marks the image as
                            // already bounded. getQueryParameter can throw on URIs that are not
                            // hierarchical, so failures leave param null.
                            Uri uri = Uri.parse(url);
                            String param = null;
                            try {
                                param = uri.getQueryParameter("param");
                            } catch (Exception e) {
                            }
                            if (param != null) {
                                // For "200x300", groups 1 and 2 give 200 and 300. Because \w also
                                // matches digits, "12345" splits as 123 and 5.
                                Matcher m = sizePattern.matcher(param);
                                if (m.find()) {
                                    try {
                                        boundWidth = Integer.parseInt(m.group(1));
                                        boundHeight = Integer.parseInt(m.group(2));
                                        bound = true;
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        }
                        if (entry != null) {
                            LoadedImage result = new LoadedImage();
                            result.loader = entry;
                            result.url = this.url;
                            result.sampleSize = mode;
                            // If the cache is not valid, the result is still posted below, but
                            // with a null bitmap.
                            if (isCacheValid()) {
                                if (width > 0 && height > 0) {
                                    result.bitmap = ImageUtil.decodeBounded(entry.getPath(), width, height);
                                } else if (bound) {
                                    result.bitmap = ImageUtil.decodeBounded(entry.getPath(), boundWidth, boundHeight);
                                } else {
                                    result.bitmap = ImageUtil.decodeFile(entry.getPath());
                                }
                                // A failed decode discards the result, so control falls through to
                                // the HTTP cache lookup and possibly a fresh download.
                                if (result.bitmap == null) {
                                    result = null;
                                } else if (!bound) {
                                    applyResize(result.bitmap, result);
                                }
                            }
                            if (result != null) {
                                this.postResult(requestId, result);
                                finish();
                                return;
                            }
                        }
                    }
                    // Reached on a disk-cache miss, on a decode failure, or when useDiskCache is
                    // false; the asset and file branches have already returned.
                    if (width > 0 && height > 0) {
                        url = stripLocalSuffix(url);
                        String cacheKey = CryptoUtils2.hashKey(url);
                        com.netease.cache.CacheEntry httpEntry = null;
                        httpEntry = CacheManager.getHttpEntry(cacheKey, false);
                        boolean bound = false;
                        // A valid HTTP cache entry is copied into the disk cache under the same
                        // hashed key, so the next lookup can hit the disk cache.
                        if (httpEntry != null && httpEntry.isValid()) {
                            DiskCache.saveFile(httpEntry.getPath(), cacheKey, cacheDir);
                        } else {
                            Uri uri = Uri.parse(url);
                            String param = null;
                            try {
                                param = uri.getQueryParameter("param");
                            } catch (Exception e) {
                            }
                            // Here any "param" value marks the image as bounded; the size is not
                            // parsed.
                            if (param != null) {
                                bound = true;
                            }
                        }
                        // The entry is used when it is non-null even if isValid was false, and the
                        // bounded decode always uses width and height here.
                        if (httpEntry != null) {
                            LoadedImage result = new LoadedImage();
                            result.loader = httpEntry;
                            result.url = this.url;
                            result.sampleSize = mode;
                            if (isCacheValid()) {
                                result.bitmap = ImageUtil.decodeBounded(httpEntry.getPath(), width, height);
                                if (result.bitmap != null) {
                                    if (!bound) {
                                        applyResize(result.bitmap, result);
                                    }
                                } else {
                                    result = null;
                                }
                            }
                            if (result != null) {
                                this.postResult(requestId, result);
                                finish();
                                return;
                            }
                        }
                        req = new Request(url);
                        // The path is the tail of this.url beyond the original address, such as the
                        // "%local..." part that stripLocalSuffix removed. It relies on the stripped
                        // address being a prefix of this.url.
                        req.setPath(this.url
                                .substring(stripLocalSuffix(this.url).length()));
                    } else {
                        // The path is whatever part of this.url lies beyond url. If url was not
                        // shortened, the path is empty; if it was stripped, the "%local" tail goes
                        // into the path.
                        req = new Request(url);
                        req.setPath(this.url.substring(url.length()));
                    }
                    // Skipping the cache forces a network fetch, since the cache lookups above
                    // already failed.
                    req.setSkipCache(true);
                }
                break;
            }
        }
        // Shared dispatch for the epub and image cases. A request built before abandoned was set
        // is still discarded here.
        if (req != null && !abandoned) {
            request = req;
            // This overrides the per-case signing: only type 122 is sent unsigned, and 124 stays
            // signed.
            request.setSigned(getType() != 122);
            request.setKeyHashed(true);
            if (useDiskCache) {
                // This sets the verbose flag on the same object as request, since both fields
                // point to req.
                req.setVerbose(true);
            }
            request.setNoBody(true);
            request.setMergeable(true);
            request.setRetries(getType());
            request.setTimeout(getTag());
            // Hands the configured request on. The result later returns through newTask and
            // DownloadTask, and then through the listener callbacks.
            notifyResult(request);
        } else {
            // Covers both an abandoned transaction and a request that was never built; both end
            // with status 0 and finish.
            postStatus(0, this.url);
            finish();
        }
    }

    /**
     * Inner class, so decodeResult reads the outer transaction's request, url, mode, cache
     * settings and cacheDir.
     */
    class DownloadTask extends ResultTask {

        boolean keepOriginal;
        boolean cacheValid;

        /**
         * Both flags are captured when the task is created. A checker that changes later does not
         * affect the decode.
         */
        public DownloadTask(HttpTask trans, Object result, int mode, int code) {
            super(trans, result, mode, code);
            if (trans instanceof ResourceTransaction) {
                keepOriginal = ((ResourceTransaction) trans).keepSource;
                cacheValid = ((ResourceTransaction) trans).isCacheValid();
            }
        }

        /**
         * For merged transactions, each flag is true if it is true for any ResourceTransaction in
         * the vector. For example, items with keepSource false and true give keepOriginal true.
         */
        public DownloadTask(Vector<HttpTask> trans, Object result, int mode, int code) {
            super(trans, result, mode, code);
            Iterator<HttpTask> iterator = trans.iterator();
            while (iterator.hasNext()) {
                HttpTask item = iterator.next();
                if (item != null && item instanceof ResourceTransaction) {
                    keepOriginal = keepOriginal ? keepOriginal : ((ResourceTransaction) item).keepSource;
                    cacheValid = cacheValid ? cacheValid : ((ResourceTransaction) item).isCacheValid();
                }
            }
        }

        @Override
        public void decodeResult() {
            if (isSuccess()) {
                LoadedImage result = new LoadedImage();
                result.url = ResourceTransaction.this.url;
                result.sampleSize = mode;
                String key = request.getCacheKey();
                com.netease.cache.CacheEntry loader = CacheManager.getHttpEntry(key, false);
                // No HTTP cache entry under the request's key means the download left no file;
                // status 1 is set and no result is produced.
                if (loader == null) {
                    Logger.error("SrTransactionResource", "下载错误: localFile为空");
                    setStatus(1, 0);
                    return;
                }
                // Without the disk cache, the CacheManager entry's file is preferred. The first
                // entry is released only when the two differ.
                if (!useDiskCache) {
                    CacheEntry entry = CacheManager.getCacheEntry(key);
                    if (entry != null && !loader.equals(entry.getFile())) {
                        loader.release();
                        loader = entry.getFile();
                    }
                }
                result.loader = loader;
                // The source is decoded only when disk caching is on and the cache was valid at
                // task creation. Otherwise result.bitmap stays null and the resize is skipped.
                if (keepOriginal) {
                    Bitmap bitmap = null;
                    if (useDiskCache && cacheValid) {
                        InputStream stream = null;
                        try {
                            stream = loader.openStream();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        if (stream == null) {
                            Logger.error("SrTransactionResource", "下载错误: inputStream为空");
                            setStatus(1, 0);
                            return;
                        }
                        // An out-of-memory error aborts the decode with status 1 after a GC hint.
                        // The finally block still closes the stream on that early return.
                        try {
                            bitmap = BitmapFactory.decodeStream(stream);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            System.gc();
                            Logger.error("SrTransactionResource", "下载错误: 内存溢出");
                            setStatus(1, 0);
                            return;
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                        result.bitmap = bitmap;
                    }
                    if (result.bitmap != null) {
                        applyResize(result.bitmap, result);
                    }
                }
                // Copies the downloaded file into the disk cache under the request's cache key, so
                // the disk-cache path in execute can find it later.
                if (useDiskCache && result.loader != null && result.loader.isValid()) {
                    DiskCache.saveFile(result.loader.getPath(), key, cacheDir);
                }
                // Set even when no bitmap was decoded; the receiver then gets only the loader.
                setResult(result);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Object result) {
        switch (getType()) {
            case 122:
                Logger.error("SrTransactionResource", "下载章节内容错误: " + statusCode);
                break;
            default:
                break;
        }
        postStatus(statusCode, url);
    }

    /**
     * Shared exit for the asset and file paths; it posts under requestId and then finishes, so it
     * must be the last step of those branches.
     */
    private void deliverBitmap(Bitmap bm, com.netease.cache.CacheEntry loader) {
        LoadedImage image = new LoadedImage();
        image.url = url;
        image.sampleSize = mode;
        image.bitmap = bm;
        image.loader = loader;
        postResult(requestId, image);
        finish();
    }

    @Override
    public void onSuccess(int statusCode, Object result) {
        postResult(requestId, result);
    }

    @Override
    public void onResult(int status, int type, int serial, Object data) {
        if (data != null && data instanceof LoadedImage) {
            LoadedImage result = (LoadedImage) data;
            result.url = url;
            postResult(status, result);
        } else {
            postStatus(0, url);
        }
    }

    @Override
    public void onStatus(int status, int type, int serial, Object msg) {
        postStatus(status, url);
    }

    // Drops the "%local" marker and everything after it.
    private static String stripLocalSuffix(String url) {
        int index = url.lastIndexOf("%local");
        return index > 0 ? url.substring(0, index) : url;
    }
}
