/*
 * Confirms deleting one dynamic. When popup item 1 is chosen, it requests deletion of that
 * recommend and records the request id against the recommend id in pendingDeletes.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.ThreeItemPopup;

import java.util.ArrayList;
import java.util.List;

class MyDynamicsDeleteConfirmListener implements ThreeItemPopup.OnItemClickListener {
    final MyDynamicsFragment fragment;
    final RecommendWrapper wrapper;

    MyDynamicsDeleteConfirmListener(MyDynamicsFragment f, RecommendWrapper w) {
        fragment = f;
        wrapper = w;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 1:
                List<String> ids = new ArrayList<>();
                long recommendId = wrapper.getRecommend().getRecommendId();
                ids.add(String.valueOf(recommendId));
                // The stored mapping lets the delete reply handlers match this request and find
                // which row to remove.
                int requestId = DataRepository.getInstance().requestDeleteRecommends(ids);
                fragment.pendingDeletes.put(requestId, recommendId);
                break;
        }
    }
}
