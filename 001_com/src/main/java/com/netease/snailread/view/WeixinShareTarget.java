package com.netease.snailread.view;

import android.graphics.Bitmap;

import com.netease.snailread.share.WeChatShare;

class WeixinShareTarget extends com.bumptech.glide.f.b.g_2<com.bumptech.glide.load.resource.a.b_2> {
        WeixinShareTarget(SharePopupController owner, String title, String description, String url, int type) {
            this.owner = owner;
            this.title = title;
            this.description = description;
            link = url;
            shareType = type;
        }

        @Override
        public void a(com.bumptech.glide.load.resource.a.b_2 res,
                com.bumptech.glide.f.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> transition) {
            Bitmap bitmap = null;
            if (res instanceof com.bumptech.glide.load.resource.c.b_2) {
                bitmap = ((com.bumptech.glide.load.resource.c.b_2) res).b();
            } else if (res instanceof com.bumptech.glide.load.resource.bitmap.m) {
                bitmap = ((com.bumptech.glide.load.resource.bitmap.m) res).b();
            }
            owner.weixinShareContent = WeChatShare.shareArticleToWeChat(title.toString(), description, link, bitmap, true, shareType == 2);
        }

        final SharePopupController owner;
        final String title;
        final String description;
        final String link;
        final int shareType;
    }
