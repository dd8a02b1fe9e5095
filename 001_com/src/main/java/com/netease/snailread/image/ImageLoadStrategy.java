package com.netease.snailread.image;

import com.netease.snailread.image.options.ImageOptions;

/**
 * The image library behind ImageLoader: loads what the options describe into their view or target.
 */
public interface ImageLoadStrategy {
    void onImage(ImageOptions imageOptions);
}
