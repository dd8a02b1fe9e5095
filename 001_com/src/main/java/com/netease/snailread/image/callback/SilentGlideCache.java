package com.netease.snailread.image.callback;

/**
 * A load listener whose outcomes do nothing unless overridden; onLoadSuccess is what a view's
 * owner is told once its image has loaded.
 */
public class SilentGlideCache extends GlideCache {

    @Override
    public void onSuccess() {
        onLoadSuccess();
    }

    @Override
    public void onFailure(Exception e) {
    }

    public void onLoadSuccess() {
    }
}
