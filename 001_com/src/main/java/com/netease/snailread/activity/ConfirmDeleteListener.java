/*
 * Popup item handler that asks the server to delete the given dynamic when item 1 is chosen.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.view.ThreeItemPopup;

import java.util.ArrayList;
import java.util.List;

class ConfirmDeleteListener implements ThreeItemPopup.OnItemClickListener {
    final DynamicDetailActivity activity;
    final RecommendWrapper wrapper;

    ConfirmDeleteListener(DynamicDetailActivity activity, RecommendWrapper wrapper) {
        this.activity = activity;
        this.wrapper = wrapper;
    }

    @Override
    public void onItemClick(int position) {
        // Only item 1 acts. The recommend id is sent as a one-element string list, and the stored
        // request id lets onDeleteRecommend finish the screen once the delete succeeds.
        switch (position) {
            case 1:
                List<String> idList = new ArrayList<String>();
                idList.add(String.valueOf(wrapper.getRecommend().getId()));
                activity.deleteRequestId = DataRepository.getInstance().requestDeleteRecommends(idList);
                break;
            default:
                break;
        }
    }
}
