/*
 * A back button handler that closes the book moments screen by finishing its activity.
 */
package com.netease.snailread.activity;

import android.view.View;

class BookMomentsBackClickListener implements View.OnClickListener {

    final BookMomentsActivity activity;

    BookMomentsBackClickListener(BookMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
