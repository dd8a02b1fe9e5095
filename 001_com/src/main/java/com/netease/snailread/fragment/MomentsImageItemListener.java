/*
 * Handles taps in the moments image grid. Taps are ignored while submitting or when the fragment
 * disallows clicks.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.listener2.OnItemClickListener;

class MomentsImageItemListener implements OnItemClickListener<String> {
    final MomentsAddImageFragment fragment;

    MomentsImageItemListener(MomentsAddImageFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(View view, int position, String item) {
        if (fragment.submitting || !fragment.isClickAllowed()) {
            return;
        }
        // position -1 is the "add more" cell
        if (position == -1) {
            fragment.showPickMenu();
            fragment.loaded = true;
            return;
        }
        // The same position is removed from all three lists. This works because imageItems holds
        // selectedPaths in the same order, followed only by the trailing placeholder.
        fragment.imageItems.remove(position);
        fragment.imageAdapter.removeItem(position);
        fragment.selectedPaths.remove(position);
        fragment.loaded = true;
    }
}
