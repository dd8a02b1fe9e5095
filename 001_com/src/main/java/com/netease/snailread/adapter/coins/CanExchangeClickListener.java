/*
 * Handles clicks on CanExchangeBookAdapter rows: it reads the list index stored as the clicked
 * view's tag and passes the view, the index and that book to the adapter's item callback, if one
 * is set.
 */
package com.netease.snailread.adapter.coins;

import android.view.View;

class CanExchangeClickListener implements View.OnClickListener {

    final CanExchangeBookAdapter adapter;

    CanExchangeClickListener(CanExchangeBookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (null != this.adapter.itemClickListener) {
            // The tag is the Integer set in bind; a failing list lookup in the callback call below
            // is caught and ignored.
            int position = (int) v.getTag();
            try {
                this.adapter.itemClickListener.onItemClick(v, position, this.adapter.books.get(position));
            } catch (Exception e) {
            }
        }
    }
}
