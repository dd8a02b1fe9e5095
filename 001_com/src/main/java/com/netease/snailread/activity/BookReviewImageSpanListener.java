package com.netease.snailread.activity;

import com.netease.snailread.view.richeditor.ImageSpan2;

/** a tap on an image in the review redraws the editor around the cursor */
class BookReviewImageSpanListener implements ImageSpan2.OnImageActionListener {
    final BookReviewEditActivity activity;

    BookReviewImageSpanListener(BookReviewEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageClick() {
        BookReviewEditActivity.refreshEditor(activity, null, -1);
    }
}
