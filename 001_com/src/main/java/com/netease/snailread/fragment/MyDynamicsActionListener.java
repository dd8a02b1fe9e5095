/*
 * Handles the dynamics page's popup menu. Only item 1 acts: it asks the host BaseActivity to send
 * screenshot feedback. Every other position is ignored.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.activity.BaseActivity;
import com.netease.snailread.view.ThreeItemPopup;

class MyDynamicsActionListener implements ThreeItemPopup.OnItemClickListener {
    final MyDynamicsFragment fragment;

    MyDynamicsActionListener(MyDynamicsFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 1:
                ((BaseActivity) fragment.getActivity()).sendScreenshotFeedback();
                break;
        }
    }
}
