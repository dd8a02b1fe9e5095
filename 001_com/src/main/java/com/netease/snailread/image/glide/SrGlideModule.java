/*
 * Configures Glide at startup. Requests are stored on views under the glide_image_tag id, which
 * leaves each view's plain tag free. The disk cache lives in ImageConfig.cacheDir with a 300 MiB
 * cap (314,572,800 bytes). No extra components are registered.
 */
package com.netease.snailread.image.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.netease.snailread.R;
import com.netease.snailread.image.ImageConfig;

public class SrGlideModule implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_image_tag);
        builder.setDiskCache(new DiskLruCacheFactory(ImageConfig.cacheDir, 300 * 1024 * 1024));
    }
}
