package com.netease.snailread.activity;

import android.content.DialogInterface;

/**
 * Clears the exchange dialog reference on the outer activity when the dialog closes, so the next
 * onAddReading builds a new one.
 */
class BookListDismissListener implements DialogInterface.OnDismissListener {
    final BookListItemActionListener listener;

    BookListDismissListener(BookListItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.activity.shareDialog = null;
    }
}
