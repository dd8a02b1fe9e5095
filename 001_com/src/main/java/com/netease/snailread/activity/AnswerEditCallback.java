/*
 * When an image span in the answer editor is tapped, calls restoreText on the activity with null
 * and -1.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.richeditor.ImageSpan2;

class AnswerEditCallback implements ImageSpan2.OnImageClickListener {
    final AnswerEditActivity activity;

    AnswerEditCallback(AnswerEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageClick() {
        activity.restoreText(null, -1);
    }
}
