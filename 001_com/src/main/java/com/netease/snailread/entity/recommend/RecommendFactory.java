/*
 * Maps a feed wrapper to its recommendation model by testing the wrapper's runtime class against
 * each supported wrapper type in turn and calling the matching constructor. A wrapper that matches
 * none of them, null included, becomes an UnsupportRecommend. Each branch hands the cast wrapper
 * to a constructor that copies what it needs, so the result does not keep the wrapper itself.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.BannerGroupRecommendWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.readtrend.AnswerRecommendWrapper;
import com.netease.snailread.entity.readtrend.BannerRecommendWrapper;
import com.netease.snailread.entity.readtrend.BookGroupRecommendWrapper;
import com.netease.snailread.entity.readtrend.BookReviewRecommendWrapper;
import com.netease.snailread.entity.readtrend.LoginRecommendWrapper;
import com.netease.snailread.entity.readtrend.UnsupportWrapper;
import com.netease.snailread.entity.readtrend.UserGroupRecommendWrapper;

public class RecommendFactory {

    public static BaseRecommend create(RecommendWrapper wrapper) {
        BaseRecommend baseRecommend = null;

        // The checks run top to bottom and the first instanceof that holds wins. A wrapper that is
        // an instance of two listed types is built by the earlier branch, so a new subtype must go
        // above its supertype.
        if(wrapper instanceof BannerRecommendWrapper) {
            baseRecommend = new BannerRecommend((BannerRecommendWrapper)wrapper);
        }else if(wrapper instanceof BookGroupRecommendWrapper) {
            baseRecommend = new BookGroupRecommend((BookGroupRecommendWrapper)wrapper);
        }else if(wrapper instanceof BookReviewRecommendWrapper) {
            baseRecommend = new BookReviewRecommend((BookReviewRecommendWrapper)wrapper);
        }else if(wrapper instanceof LoginRecommendWrapper) {
            baseRecommend = new LoginRecommend((LoginRecommendWrapper)wrapper);
        }else if(wrapper instanceof UserGroupRecommendWrapper) {
            baseRecommend = new UserGroupRecommend((UserGroupRecommendWrapper)wrapper);
        }else if(wrapper instanceof AnswerRecommendWrapper) {
            baseRecommend = new AnswerRecommend((AnswerRecommendWrapper)wrapper);
        }else if(wrapper instanceof BannerGroupRecommendWrapper){
            baseRecommend = new BannerGroupRecommend((BannerGroupRecommendWrapper)wrapper);
        }else {
            baseRecommend = new UnsupportRecommend(new UnsupportWrapper());
        }

        return baseRecommend;
    }
}
