/*
 * Records the clicked share menu position as the activity's shareType and then runs doShare, which
 * reads it.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.book.ShareMenuPopupWindow;

class BookListSortListener implements ShareMenuPopupWindow.OnItemClickedListener {
    final BookListBookActivity activity;

    BookListSortListener(BookListBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(int position) {
        activity.shareType = position;
        activity.doShare();
    }
}
