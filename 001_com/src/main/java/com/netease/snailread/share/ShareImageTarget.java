/*
 * Receives the image Glide loaded for a pending share and carries on with that share. A plain
 * bitmap drawable is shared as it is, and an animated GIF is shared by its first frame. Recycling
 * is turned off because the bitmap still belongs to Glide.
 */
package com.netease.snailread.share;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.netease.wm.sharekit.ShareListener;

final class ShareImageTarget extends SimpleTarget<GlideDrawable> {

    final Context context;
    final int shareType;
    final String title;
    final String description;
    final String url;
    final ShareListener callback;

    ShareImageTarget(Context context, int shareType, String url, String title, String description, ShareListener callback) {
        this.context = context;
        this.shareType = shareType;
        this.title = title;
        this.description = description;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> transition) {
        if (resource instanceof GlideBitmapDrawable) {
            GlideBitmapDrawable bitmap = (GlideBitmapDrawable) resource;
            ShareHelper.shareWithBitmap(context, shareType, url, title, description, bitmap.getBitmap(), false, callback);
        } else if (resource instanceof GifDrawable) {
            GifDrawable bitmap = (GifDrawable) resource;
            ShareHelper.shareWithBitmap(context, shareType, url, title, description, bitmap.getFirstFrame(), false, callback);
        } else {
            ShareHelper.shareWithImageUrl(context, shareType, url, title, description, null, callback);
        }
    }
}
