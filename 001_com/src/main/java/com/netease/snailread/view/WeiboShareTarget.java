package com.netease.snailread.view;

import android.graphics.Bitmap;

import com.netease.snailread.share.WeiboShare;

class WeiboShareTarget extends com.bumptech.glide.f.b.g_2<com.bumptech.glide.load.resource.a.b_2> {
        WeiboShareTarget(SharePopupController owner, String link) {
            this.owner = owner;
            this.link = link;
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
            owner.weiboShareContent = WeiboShare.shareTextAndBitmapToWeiboRecycle(owner.activity, link, bitmap, true);
        }

        final SharePopupController owner;
        final String link;
    }
