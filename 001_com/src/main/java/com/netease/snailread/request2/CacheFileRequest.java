/*
 * Makes sure the book template archive named in AppPreferences is present in the cache,
 * downloading it through a child transaction when needed. execute ends early with status 0 when no
 * key is stored, or with a null result when the cached file already exists. Otherwise the child's
 * success lands in onChildSuccess, which unpacks and stores the download and then posts its cached
 * path.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.bitmap.LoadedImage;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.bitmap.ResourceTransaction;
import com.netease.snailread.util.JsonUtils;
import com.netease.util.ZipUtil;

import java.io.File;

public class CacheFileRequest extends RequestGroup {

    protected CacheFileRequest(int type) {
        super(type);
    }

    public static CacheFileRequest newFileCache() {
        return new CacheFileRequest(103);
    }

    @Override
    public void execute() {
        String bookTemplateKey = AppPreferences.getBookTemplateKey();
        if (TextUtils.isEmpty(bookTemplateKey)) {
            postStatus(0, null);
            return;
        }
        if (isCached(bookTemplateKey)) {
            postResult(0, null);
            return;
        }
        String url = AppPreferences.getNosBaseUrl() + bookTemplateKey;
        // The group completes later, through onChildSuccess or onChildError, not here.
        addChild(ResourceTransaction.createEpubAlt(url));
    }

    boolean isCached(String bookTemplateKey) {
        File file = new File(CacheManager.getCachedFilePath(bookTemplateKey));
        return file != null && file.exists();
    }

    @Override
    public void onChildError(final int code, int type, int serial, Object result) {
        postStatus(0, null);
    }

    @Override
    public void onChildSuccess(int code, int type, int serial, Object result) {
        // Children reporting any type other than 123 are ignored. So is a 123 result whose loader
        // is null. Neither case posts anything.
        switch (type) {
            case 123: {
                if (result == null || !(result instanceof LoadedImage)) {
                    postStatus(code, null);
                    return;
                }
                LoadedImage image = (LoadedImage) result;
                if (image.loader != null) {
                    // The key is read again here, so a key changed since execute decides the
                    // cached path.
                    String path = CacheManager.getCachedFilePath(AppPreferences.getBookTemplateKey());
                    try {
                        File file = new File(path);
                        if (file.exists())
                            file.delete();

                        // The old cached file is deleted before the download is unpacked into the
                        // temp folder and then moved into its place.
                        String tempPath = CacheManager.getTempFolderPath();
                        JsonUtils.createDirectory(tempPath);
                        ZipUtil.unzipAll(image.loader, tempPath);

                        // The result is the cached path. If moveTo returns false, nothing is
                        // posted.
                        if (image.loader.moveTo(new com.netease.cache.CacheEntry(file.getPath()))) {
                            postResult(0, path);
                            finish();
                        }
                    } catch (Exception e) {
                        // Exceptions from deleting, unzipping or saving go through onError with
                        // the child's code.
                        onError(code, e);
                    }
                }
                break;
            }
        }
    }
}
