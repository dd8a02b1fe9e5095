/*
 * Fallback recommendation that RecommendFactory builds for unrecognised wrappers; it holds only
 * the base class's fields.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.readtrend.UnsupportWrapper;

public class UnsupportRecommend extends BaseRecommend {

    public UnsupportRecommend(UnsupportWrapper unsupportWrapper) {
        super(unsupportWrapper);
    }
}
