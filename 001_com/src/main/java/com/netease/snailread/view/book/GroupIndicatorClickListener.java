package com.netease.snailread.view.book;

import android.view.View;

/**
 * Click on a catalog group's fold/unfold indicator: hands the group's expand state to the
 * adapter, which folds or unfolds it.
 */
class GroupIndicatorClickListener implements View.OnClickListener {
    final BookTocView.TocAdapter adapter;
    final BookTocView.TocAdapter.TocViewHolder holder;
    final boolean isExpanded;

    GroupIndicatorClickListener(BookTocView.TocAdapter adapter, BookTocView.TocAdapter.TocViewHolder holder, boolean isExpanded) {
        this.adapter = adapter;
        this.holder = holder;
        this.isExpanded = isExpanded;
    }

    @Override
    public void onClick(View v) {
        Object tag = holder.indicatorView.getTag();
        if (tag instanceof Integer) {
            adapter.onExpandStateChanged(isExpanded, (Integer) tag);
        }
    }
}
