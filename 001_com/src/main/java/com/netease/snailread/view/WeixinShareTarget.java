/*
 * Glide target that completes a WeChat share once an image URL has loaded. Title, description,
 * link and type are captured when share() starts, and the image arrives later from Glide. The
 * result is stored in the controller's weixinShareContent.
 */
package com.netease.snailread.view;

import android.graphics.Bitmap;

import com.netease.snailread.share.WeChatShare;

class WeixinShareTarget extends com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> {
        WeixinShareTarget(SharePopupController owner, String title, String description, String url, int type) {
            this.owner = owner;
            this.title = title;
            this.description = description;
            link = url;
            shareType = type;
        }

        @Override
        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable res,
                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
            Bitmap bitmap = null;
            // A GIF contributes its first frame. A plain bitmap drawable contributes its bitmap.
            // Other types leave bitmap null, and the share is still attempted.
            if (res instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                bitmap = ((com.bumptech.glide.load.resource.gif.GifDrawable) res).getFirstFrame();
            } else if (res instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                bitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) res).getBitmap();
            }
            // Type 2 sets the timeline flag, matching the check in SharePopupController.share.
            // Type 1 shares without it.
            owner.weixinShareContent = WeChatShare.shareArticleToWeChat(title.toString(), description, link, bitmap, true, shareType == 2);
        }

        /**
         * Fields are final and fixed at construction, so later changes to the controller's content
         * source do not affect this share.
         */
        final SharePopupController owner;
        final String title;
        final String description;
        final String link;
        final int shareType;
    }
