/*
 * Glide target that completes a Weibo share once an image URL has loaded. It takes a bitmap from
 * the loaded drawable, passes it with the link to WeiboShare, and stores the returned value in the
 * controller's weiboShareContent. It runs on Glide's callback, after share() has returned.
 */
package com.netease.snailread.view;

import android.graphics.Bitmap;

import com.netease.snailread.share.WeiboShare;

class WeiboShareTarget extends com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> {
        WeiboShareTarget(SharePopupController owner, String link) {
            this.owner = owner;
            this.link = link;
        }

        @Override
        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable res,
                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
            Bitmap bitmap = null;
            // A GIF contributes its first frame. A plain bitmap drawable contributes its bitmap.
            if (res instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                bitmap = ((com.bumptech.glide.load.resource.gif.GifDrawable) res).getFirstFrame();
            } else if (res instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                // Any other drawable type leaves bitmap null, and the share is still attempted.
                bitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) res).getBitmap();
            }
            // activity is read at callback time, so if clear() ran in between it is null here.
            owner.weiboShareContent = WeiboShare.shareTextAndBitmapToWeiboRecycle(owner.activity, link, bitmap, true);
        }

        final SharePopupController owner;
        final String link;
    }
