package com.netease.snailread.activity;

import android.view.View;

class BookCopyrightBackListener
    implements android.view.View.OnClickListener {
    final BookCopyrightActivity activity;

    BookCopyrightBackListener(BookCopyrightActivity bookCopyrightActivity) {
        super();
        activity = bookCopyrightActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
