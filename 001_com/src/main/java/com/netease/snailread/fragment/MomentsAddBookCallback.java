/*
 * Shows a book's reader count by reading key 2 from the reply map and formatting it with
 * JsonUtils.formatNumber into the read-count string. A null map leaves the text unchanged.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.JsonUtils;

import java.util.Map;

class MomentsAddBookCallback extends ResponseCallback {
    final MomentsAddBookFragment fragment;

    MomentsAddBookCallback(MomentsAddBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetBookReaderCount(int requestId, String bookId, Map<Integer, Integer> readerInfoMap) {
        if (readerInfoMap != null) {
            int count = readerInfoMap.get(2);
            fragment.readerCountText.setText(String.format(fragment.getString(R.string
                .moments_select_book_read_count), JsonUtils.formatNumber(count)));
        }
    }
}
