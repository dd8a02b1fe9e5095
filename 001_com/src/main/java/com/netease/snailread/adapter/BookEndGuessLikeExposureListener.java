/*
 * Turns exposure callbacks for a grid cell into onItemExposed calls on the grid adapter's
 * exposureListener. Each call passes the position, 0 and the book id of the book at that position.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.exposurestatis.ExposureListener;
import com.netease.snailread.entity.BookWrapper;

class BookEndGuessLikeExposureListener implements ExposureListener {

    final BookEndGuessLikeGridAdapter adapter;

    BookEndGuessLikeExposureListener(BookEndGuessLikeGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onExposure(View view, int position) {
        if (adapter.exposureListener != null) {
            // An out-of-range position or a wrapper without a book throws inside the try, which
            // only prints the stack trace, so that exposure goes unreported.
            try {
                BookWrapper wrapper = adapter.books.get(position);
                adapter.exposureListener.onItemExposed(position, 0, wrapper.getBook().bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
