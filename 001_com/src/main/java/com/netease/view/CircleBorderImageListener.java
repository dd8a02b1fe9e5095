/*
 * Glide callback for a CircleBorderImage: on a successful load it calls the image's success
 * callback, and does nothing when none is set.
 */
package com.netease.view;

import com.netease.snailread.image.callback.SilentGlideCache;

class CircleBorderImageListener extends SilentGlideCache {
    final CircleBorderImage image;

    CircleBorderImageListener(CircleBorderImage image) {
        super();
        this.image = image;
    }

    @Override
    public void onSuccess() {
        if (image.loadSuccessCallback != null) image.loadSuccessCallback.onLoadSuccess();
    }
}
