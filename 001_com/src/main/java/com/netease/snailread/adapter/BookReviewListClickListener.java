/*
 * Handles clicks on controls of a review list row and reports them through the adapter's
 * onPraiseChanged with the row position and a flag. A click on the praise view first plays a
 * Lottie animation found two levels up the view tree and passes 1. Any other view passes 0.
 */
package com.netease.snailread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.snailread.R;
import com.netease.snailread.analytics.SkinDataPath;

class BookReviewListClickListener implements View.OnClickListener {

    final BookReviewListAdapter adapter;

    BookReviewListClickListener(BookReviewListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Each clicked view must carry its row's ViewHolder as its tag.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
        int pos = holder.getAdapterPosition();
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row has no adapter
        // position, so such clicks are dropped.
        if (pos > -1 && adapter.itemClickListener != null) {
            boolean isPraise = false;
            switch (v.getId()) {
                case R.id.tv_praise:
                    isPraise = true;
                    // Any failure to find or start the animation is swallowed, so the praise
                    // report below still runs.
                    try {
                        LottieAnimationView likeView =
                                (LottieAnimationView)((View)v.getParent().getParent()).findViewById(R.id.lottie_like);
                        likeView.setAnimation(SkinDataPath.getSkinDataFile());
                        likeView.setVisibility(View.VISIBLE);
                        likeView.playAnimation();
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
            adapter.itemClickListener.onPraiseChanged(pos,isPraise?1:0);
        }
    }
}
