/*
 * Reloads the book store content on any click of the attached view, without checking the view id.
 */
package com.netease.snailread.fragment;

import android.view.View;

class BookStoreRefreshClickListener implements View.OnClickListener {
    final BookStoreFragment fragment;

    BookStoreRefreshClickListener(BookStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshContent();
    }
}
