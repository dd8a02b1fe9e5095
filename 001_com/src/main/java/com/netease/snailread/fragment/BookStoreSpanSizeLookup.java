/*
 * Gives each book store grid position a span size: 3 for each banner, 6 for the row just after the
 * banners, and 2 for later items. With 4 banners, positions 0–3 get 3, position 4 gets 6, and
 * position 5 onward get 2.
 */
package com.netease.snailread.fragment;

import android.support.v7.widget.GridLayoutManager;

class BookStoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final BookStoreFragment fragment;

    BookStoreSpanSizeLookup(BookStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        // banner entries, two per row
        if (position < fragment.bannerEntries.size()) {
            return 3;
        }
        // title subject
        else if (position == fragment.bannerEntries.size()) {
            return 6;
        } else {
            return 2;
        }
    }
}
