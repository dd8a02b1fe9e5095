package com.netease.snailread.activity;

import com.netease.snailread.view.span.EditImageSpan;

/**
 * A tap on a picture in the recommendation editor closes the keyboard.
 */
class PickerCallback implements EditImageSpan.EditImageSpanListener {
    final EditRecommendActivity activity;

    PickerCallback(EditRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageClick() {
        activity.hideSoftInput(activity.editText);
    }
}
