/*
 * Sends text and an optional image to Weibo through ShareKit. Every overload ends in
 * shareTextAndBitmapToWeiboWithCallback, the plain ones with ShareHelper's default listener, and
 * needRecycle is false unless the caller asks for it. An image is first written as a PNG to a
 * temporary path, and that path is what goes to ShareKit.
 */
package com.netease.snailread.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapUtils;
import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.ShareListener;

public class WeiboShare {

    public static String shareBitmapToWeibo(Activity context, Bitmap bitmap) {
        return shareBitmapToWeiboWithCallback(context, bitmap, ShareHelper.getDefaultCallback());
    }

    /**
     * Image-only share, so the text is null.
     */
    public static String shareBitmapToWeiboWithCallback(Activity context, Bitmap bitmap, ShareListener callback) {
        return shareTextAndBitmapToWeiboWithCallback(context, null, bitmap, false, callback);
    }

    public static String shareTextAndBitmapToWeibo(Activity context, String text, Bitmap bitmap) {
        return shareTextAndBitmapToWeiboWithCallback(context, text, bitmap, false, ShareHelper.getDefaultCallback());
    }

    public static String shareTextAndBitmapToWeiboRecycle(Activity context, String text,
                                                          Bitmap bitmap,
                                                          boolean needRecycle) {
        return shareTextAndBitmapToWeiboWithCallback(context, text, bitmap, needRecycle, ShareHelper.getDefaultCallback());
    }

    public static String shareTextAndBitmapToWeiboWithCallback(Activity context, String text,
                                                               Bitmap bitmap,
                                                               boolean needRecycle, ShareListener callback) {
        String imagePath = null;
        if (bitmap != null) {
            imagePath = CacheManager.getTempImagePath();
            boolean success = BitmapUtils.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.PNG, context.getApplicationContext());
            // If the PNG cannot be written, null is returned, nothing is shared and the listener
            // is not called; the bitmap is not recycled in that case either.
            if (!success) {
                return null;
            }
            try {
                // The bitmap is recycled only after it has been saved, because only the file path
                // is passed on.
                if (needRecycle && bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }
        }

        return ShareKit.create().withExtra(imagePath).withImagePath(text).setCallback(callback).share(2, 3);
    }
}
