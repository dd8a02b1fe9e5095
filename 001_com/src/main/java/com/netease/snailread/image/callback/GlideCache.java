package com.netease.snailread.image.callback;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hears how an image load ended. getCache gives the Glide listener that reports to it; it lets
 * Glide go on to set the image either way.
 */
public abstract class GlideCache {

    private final RequestListener<Object, Object> cache = new RequestListener<Object, Object>() {
        @Override
        public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
            onFailure(e);
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            onSuccess();
            return false;
        }
    };

    public RequestListener getCache() {
        return cache;
    }

    public abstract void onSuccess();

    public abstract void onFailure(Exception e);
}
