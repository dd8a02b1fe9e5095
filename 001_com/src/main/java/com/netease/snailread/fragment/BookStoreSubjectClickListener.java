/*
 * Passes a tapped subject entry and its adapter position unchanged to the book store fragment's
 * openSubjectBooks.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.listener2.OnItemClickListener;

class BookStoreSubjectClickListener implements OnItemClickListener<ContentEntry> {
    final BookStoreFragment fragment;

    BookStoreSubjectClickListener(BookStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position, ContentEntry entry) {
        fragment.openSubjectBooks(entry, position);
    }
}
