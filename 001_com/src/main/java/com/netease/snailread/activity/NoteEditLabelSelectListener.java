package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.book.MultiSelectionGroup;

/**
 * Keeps selectedLabels in step with the label group; each label view carries its text as tag.
 */
class NoteEditLabelSelectListener implements MultiSelectionGroup.OnSelectedChangeListener {
    final NoteEditActivity activity;

    NoteEditLabelSelectListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(View view, int index, boolean selected) {
        Object label = view.getTag();
        if (label instanceof String) {
            activity.selectedLabels.put((String) label, selected);
            activity.setContentChanged(true);
        }
    }

    @Override
    public void onMaxSelectionReached(View view, int index, int maxSelection) {
        ToastUtils.showToast(activity, R.string.note_editor_cannot_add_label);
    }
}
