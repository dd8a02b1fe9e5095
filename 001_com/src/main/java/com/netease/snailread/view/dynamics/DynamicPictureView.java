/*
 * Feed card whose attachment is a three-column RecyclerView grid of a post's images from an
 * ImageRecommendWrapper. createAttachView builds the grid and its DynamicPictureAdapter during the
 * base constructor, with the cell size fixed from the screen width. bindAttachment hands the URL
 * list to the adapter and rebuilds the span size lookup for the image count. Picture selections go
 * through PictureSelectListener.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.snailread.adapter.DynamicPictureAdapter;
import com.netease.snailread.entity.ImageRecommendWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.util.ScreenUtils;

import java.util.List;

public class DynamicPictureView extends DynamicBaseView {

    // 图片
    protected RecyclerView recyclerView;
    protected DynamicPictureAdapter adapter;
    protected GridLayoutManager layoutManager;

    public DynamicPictureView(Context context) {
        super(context);
    }

    @Override
    protected void bindAttachment(RecommendWrapper wrapper) {
        if (wrapper == null || !(wrapper instanceof ImageRecommendWrapper)) {
            return;
        }

        ImageRecommendWrapper recommendWrapper = (ImageRecommendWrapper)wrapper;
        if (recommendWrapper != null) {
            List<String> urls = recommendWrapper.getImageUrls();
            // A null or empty list clears the adapter and removes the grid from layout; otherwise
            // the lookup is rebuilt with this image count.
            if (urls != null && urls.size() > 0) {
                if (layoutManager != null) {
                    layoutManager.setSpanCount(3);
                    layoutManager.setSpanSizeLookup(new PictureSpanSizeLookup(this, urls.size()));
                }
                adapter.setPictures(urls);
                recyclerView.setVisibility(VISIBLE);
            } else {
                adapter.setPictures(null);
                recyclerView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected View createAttachView() {
        // Called from the base constructor, so recyclerView is still null on that call; the field
        // has no initializer, so the assignment survives.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new DynamicPictureAdapter(context);
            // Square cells are one third of screen width minus this view's horizontal padding,
            // which initViews sets beforehand: e.g. 1080 px with 40 px each side gives (1080 - 80)
            // / 3 = 333 px.
            int size = (ScreenUtils.getScreenWidth(context) - getPaddingLeft() - getPaddingRight()) / 3;
            adapter.setItemSize(size, size);
            adapter.setOnPictureSelectedListener(new PictureSelectListener(this));
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    @Override
    protected void applyAttachConfig(DynamicDisplayConfig config) {

    }

}
