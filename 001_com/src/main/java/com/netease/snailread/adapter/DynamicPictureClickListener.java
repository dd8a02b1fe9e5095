/*
 * On a click, reads the picture URL stored as the captured view's tag. When the adapter's
 * pictureListener and pictures list both exist, it reports the URL with its index in that list;
 * indexOf gives -1 if the URL is missing. A null tag does nothing.
 */
package com.netease.snailread.adapter;

import android.view.View;

class DynamicPictureClickListener implements View.OnClickListener {

    final DynamicPictureAdapter adapter;

    final DynamicPictureAdapter.PicViewHolder holder;

    final View view;

    DynamicPictureClickListener(DynamicPictureAdapter.PicViewHolder parentHolder, DynamicPictureAdapter parentAdapter, View itemView){
        holder = parentHolder;
        adapter = parentAdapter;
        view = itemView;
    }

    @Override
    public void onClick(View v) {
        String url = (String) view.getTag();
        if (url != null) {
            if (holder.adapter.pictureListener != null) {
                if (holder.adapter.pictures != null) {
                    holder.adapter.pictureListener.onPictureSelected(holder.adapter.pictures.indexOf(url), url);
                }
            }
        }
    }
}
