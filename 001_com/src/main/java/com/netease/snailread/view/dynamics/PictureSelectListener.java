package com.netease.snailread.view.dynamics;

import com.netease.snailread.adapter.DynamicPictureAdapter;

/**
 * A picture of the grid was tapped: the action listener hears the picture's position as the
 * item clicked.
 */
class PictureSelectListener implements DynamicPictureAdapter.OnPictureSelectedListener {

    final DynamicPictureView pictureView;

    PictureSelectListener(DynamicPictureView pictureView) {
        this.pictureView = pictureView;
    }

    @Override
    public void onPictureSelected(int position, String url) {
        if (pictureView.actionListener != null) {
            pictureView.actionListener.onItemClick(pictureView.wrapper, position);
        }
    }
}
