package com.netease.snailread.activity;

import android.view.View;

class BookCopyrightBackListener
    implements android.view.View.OnClickListener {
    final BookCopyrightActivity activity;

    BookCopyrightBackListener(BookCopyrightActivity bookcopyrightactivity) {
        super();
        activity = bookcopyrightactivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
