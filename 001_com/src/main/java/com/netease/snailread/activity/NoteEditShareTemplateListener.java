/*
 * Applies the share-image template chosen in ShareTemplateAdapter by calling selectTemplate with
 * its style. Before that, when noteTag is present, it logs trackReader1_29 with the note's chapter
 * id, book id and the style.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.ShareTemplateAdapter;
import com.netease.snailread.analytics.EventTracker;

class NoteEditShareTemplateListener implements ShareTemplateAdapter.OnStyleSelectedListener {

    final NoteEditActivity activity;

    NoteEditShareTemplateListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStyleSelected(int style) {
        if (activity.noteTag != null) {
            EventTracker.trackReader1_29(activity.noteTag.beginChapterId, activity.noteTag.bookId, style);
        }
        activity.selectTemplate(style);
    }
}
