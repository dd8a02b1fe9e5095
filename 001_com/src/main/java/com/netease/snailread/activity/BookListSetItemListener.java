/*
 * Handles taps on book lists in the book list set screen. In select mode a public list is returned
 * to the caller; otherwise the list's detail screen opens.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookListInCategoryAdapter;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.util.ToastUtils;

class BookListSetItemListener implements BookListInCategoryAdapter.OnActionListener {

    final BookListSetActivity activity;

    BookListSetItemListener(BookListSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BLWrapper item) {
        if (activity.isSelectMode) {
            // A private list can't be picked: a toast explains why and the screen stays open.
            if (item.getBookList().isPrivate()) {
                ToastUtils.show(R.string.moments_send_book_list_privacy_click);
            } else {
                Intent data = new Intent();
                // The caller reads the chosen list from the key_book_list_data extra after
                // RESULT_OK.
                data.putExtra("key_book_list_data", item);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else {
            BookListBookActivity.launch(activity, item);
        }
    }

    @Override
    public void onItemLongClick(BLWrapper item) {}
}
