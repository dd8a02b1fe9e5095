package com.netease.snailread.image;

import com.netease.snailread.image.glide.GlideImageLoader;
import com.netease.snailread.image.options.ImageOptions;

/**
 * The app's one entry for loading images: screens describe a load with ImageOptions and hand it
 * here, and the strategy (Glide) carries it out.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private ImageLoadStrategy strategy = new GlideImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void setStrategy(ImageLoadStrategy strategy) {
        if (strategy != null) {
            this.strategy = strategy;
        }
    }

    /**
     * Null options are ignored.
     */
    public void load(ImageOptions options) {
        if (options != null) {
            strategy.onImage(options);
        }
    }
}
