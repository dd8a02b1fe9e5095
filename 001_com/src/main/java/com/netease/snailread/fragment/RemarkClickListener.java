/*
 * Handles a click on a remark item, ignoring the view, the position and the remark.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.listener2.OnItemClickListener;

class RemarkClickListener implements OnItemClickListener<BLIBaseRemark> {
    final BookListItemFragment fragment;

    RemarkClickListener(BookListItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position, BLIBaseRemark data) {
        // When the hosting activity implements OnRootClickListener, its onClick is called. Any
        // other activity makes the click do nothing.
        if (fragment.getActivity() instanceof BookListItemFragment.OnRootClickListener) {
            ((BookListItemFragment.OnRootClickListener) fragment.getActivity()).onClick();
        }
    }
}
