/*
 * Copies a banner's image URL, target URL and title from its wrapper at construction. isImageValid
 * reports the GIF check of that image URL, made once in the constructor and never updated
 * afterwards.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.readtrend.BannerRecommendWrapper;
import com.netease.snailread.util.ImageUtil;

public class BannerRecommend extends BaseRecommend {
    private String imageUrl;
    private String targetUrl;
    private String subtitle;
    private boolean imageValid;

    public BannerRecommend(BannerRecommendWrapper wrapper) {
        super(wrapper);
        imageUrl = wrapper.getImageUrl();
        targetUrl = wrapper.getTargetUrl();
        subtitle = wrapper.getTitle();
        imageValid = ImageUtil.isGif(imageUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public boolean isImageValid() {
        return imageValid;
    }
}
