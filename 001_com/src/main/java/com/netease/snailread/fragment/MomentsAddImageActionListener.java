/*
 * Handles the image source popup. Item 0 starts the camera intent, item 1 opens the image picker,
 * and any other position does nothing.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.view.ThreeItemPopup;

class MomentsAddImageActionListener implements ThreeItemPopup.OnItemClickListener {
    final MomentsAddImageFragment fragment;

    MomentsAddImageActionListener(MomentsAddImageFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                // The camera result comes back to the fragment's onActivityResult with request
                // code 4100.
                fragment.startActivityForResult(PhotoFileUtil.createCameraIntent(), 4100);
                break;
            case 1:
                fragment.openImagePicker();
                break;
        }
    }
}
