/*
 * On click, launches NoteLabelSearchActivity with the keyword captured at construction and with
 * mTargetBookId as it is at click time.
 */
package com.netease.snailread.activity;

import android.view.View;

class NoteSearchLabelClickListener implements View.OnClickListener {

    final NoteSearchActivity activity;
    final String keyword;

    NoteSearchLabelClickListener(NoteSearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View view) {
        NoteLabelSearchActivity.launch(activity, keyword, activity.mTargetBookId);
    }
}
