/*
 * On click, passes the RecommendWrapper tagged on the clicked view itself to the adapter
 * listener's onRecommendSelected, skipping a null tag or a null listener.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.RecommendWrapper;

class BookRecommendClickListener implements View.OnClickListener {

    final BookRecommendsAdapter.RecommendViewHolder holder;
    final BookRecommendsAdapter adapter;

    BookRecommendClickListener(BookRecommendsAdapter.RecommendViewHolder holder, BookRecommendsAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag comes from v, not from the holder's row view, so the clicked view must carry the
        // wrapper.
        RecommendWrapper entry = (RecommendWrapper) v.getTag();
        if(entry != null && holder.adapter.listener != null) {
            holder.adapter.listener.onRecommendSelected(entry);
        }
    }
}
