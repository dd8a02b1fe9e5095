/*
 * Thin static wrappers that send an image or an article link to WeChat through ShareKit and return
 * the request id that ShareKit gives back. Each plain overload passes ShareHelper's default toast
 * listener to its WithCallback form. The two availability checks only forward to ShareKit.
 */
package com.netease.snailread.share;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.ShareListener;

public class WeChatShare {

    public static boolean isTimelineSupported() {
        return ShareKit.isWechatReady();
    }

    public static boolean isWxInstalled() {
        return ShareKit.isWechatInstalled();
    }

    public static String shareImageToWeChat(String text, Bitmap bitmap, String imageID, boolean recycle) {
        return shareImageToWeChatWithCallback(text, bitmap, imageID, recycle, ShareHelper.getDefaultCallback());
    }

    /**
     * A null bitmap returns null before anything is sent, and the listener is not called. A null
     * text is sent as an empty title, and recycle is handed on to ShareKit rather than acted on
     * here.
     */
    public static String shareImageToWeChatWithCallback(String text, Bitmap bitmap, String imageID, boolean recycle, ShareListener callback) {
        if (bitmap == null) {
            return null;
        }

        if (text == null) {
            text = "";
        }

        return ShareKit.create().withTitle(text).withImage(bitmap).withExtra(imageID).setCallback(callback).shareWithMode(1, 2, recycle);
    }

    public static String shareArticleToWeChat(String description, String title, String url,
                                              Bitmap thumbBmp,
                                              boolean needRecycle, boolean isTimeline) {
        return shareArticleToWeChatWithCallback(description, title, url, thumbBmp, needRecycle, isTimeline, ShareHelper.getDefaultCallback());
    }

    public static String shareArticleToWeChatWithCallback(String description, String title, String url,
                                                          Bitmap thumbBmp,
                                                          boolean needRecycle, boolean isTimeline, ShareListener callback) {
        if (title == null) {
            title = "";
        }
        if (url == null) {
            url = "";
        } else {
            // Longer URLs are cut to their first 512 characters; for example, a 600-character URL
            // keeps characters 0 to 511.
            if (url.length() > 512) {
                url = url.substring(0, 512);
            }
        }
        // Without a thumbnail the share logo from app resources is used instead. needRecycle is
        // forced off so that this shared resource bitmap is not recycled below.
        if (thumbBmp == null) {
            thumbBmp = ((BitmapDrawable) AppContext.get().getResources().getDrawable(R.drawable.share_logo)).getBitmap();
            needRecycle = false;
        }

        String requestId = ShareKit.create().withTitle(title).withUrl(url).withImage(thumbBmp).withText(description).setCallback(callback).shareWithMode(1, 4, isTimeline);
        // Recycling happens only after shareWithMode has returned, and any exception raised while
        // recycling is ignored.
        if (null != thumbBmp && needRecycle) {
            try {
                if (!thumbBmp.isRecycled()) {
                    thumbBmp.recycle();
                }
            } catch (Exception e) {
            }
        }
        return requestId;
    }

}
