package com.netease.snailread.view.dynamics;

import com.netease.snailread.entity.RecommendWrapper;

/**
 * The dynamic actions under the names the detail page uses; see DynamicActionHelper.
 */
public class DynamicActions extends DynamicActionHelper {

    private DynamicActions() {
    }

    public static int praise(RecommendWrapper wrapper, boolean like) {
        return submitLike(wrapper, like);
    }
}
