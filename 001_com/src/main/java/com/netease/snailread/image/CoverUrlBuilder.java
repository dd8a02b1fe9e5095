package com.netease.snailread.image;

import com.netease.snailread.url.ImageUrlHelper;

/**
 * Image addresses sized for where they are shown: a cover at a given width, an avatar at the list
 * icon size.
 */
public class CoverUrlBuilder {

    public static String build(String url, int width) {
        return ImageUrlHelper.toSizedUrl(url, width);
    }

    public static String buildUrl(String url) {
        return ImageUrlHelper.toUserIconUrl(url);
    }
}
