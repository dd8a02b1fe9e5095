/*
 * Builds a banner group from one wrapper. The title comes from the group's recommend content, and
 * each nested banner wrapper becomes its own BannerRecommend, kept in the wrapper's order.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.BannerGroupRecommendWrapper;
import com.netease.snailread.entity.readtrend.BannerRecommendWrapper;

import java.util.ArrayList;
import java.util.List;

public class BannerGroupRecommend extends BaseRecommend {

    private String title;
    private List<BannerRecommend> banners;

    public BannerGroupRecommend(BannerGroupRecommendWrapper wrapper) {
        super(wrapper);
        title = wrapper.getRecommend().getContent();
        final List<BannerRecommendWrapper> bannerWrappers = wrapper.getBanners();
        // The list is presized to the wrapper count, so an empty banner list gives an empty,
        // non-null list. Each banner passes its own wrapper to the base class, so each carries its
        // own type and id.
        banners = new ArrayList<>(bannerWrappers.size());
        for(BannerRecommendWrapper bannerWrapper : bannerWrappers) {
            BannerRecommend currentBR = new BannerRecommend(bannerWrapper);
            banners.add(currentBR);
        }
    }

    public List<BannerRecommend> getBanners() {
        return banners;
    }

    public String getTitle() {
        return title;
    }
}
