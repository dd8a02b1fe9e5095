package com.netease.snailread.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.view.UrlImageView;

/**
 * Hides an image remark's placeholder background once its picture has loaded.
 */
class RemarkImageGetListener implements UrlImageView.ImageGetListener {

    final BookListItemDetailAdapter adapter;

    final BookListItemDetailAdapter.ImageViewHolder holder;

    RemarkImageGetListener(BookListItemDetailAdapter adapter, BookListItemDetailAdapter.ImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null && holder.bgView != null) {
            holder.bgView.setVisibility(View.GONE);
        }
    }
}
