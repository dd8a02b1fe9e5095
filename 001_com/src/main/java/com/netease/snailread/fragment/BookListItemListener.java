/*
 * A click opens BookListBookActivity only for a non-null wrapper whose isVisible() returns false.
 * A long click on any non-null wrapper asks the fragment to show its delete dialog.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.activity.BookListBookActivity;
import com.netease.snailread.adapter.BookListInCategoryAdapter;
import com.netease.snailread.entity.BLWrapper;

class BookListItemListener implements BookListInCategoryAdapter.OnActionListener {
    final BookListManagerFragment fragment;

    BookListItemListener(BookListManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BLWrapper wrapper) {
        if (wrapper != null && !wrapper.isVisible()) {
            BookListBookActivity.launch(fragment.getActivity(), wrapper);
        }
    }

    @Override
    public void onItemLongClick(BLWrapper wrapper) {
        if (wrapper != null) {
            fragment.showDeleteDialog(wrapper);
        }
    }
}
