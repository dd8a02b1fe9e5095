package com.netease.snailread.activity;

import com.netease.snailread.view.InputDialog;

class NoteEditInputListener implements InputDialog.TextInputListener {
    final NoteEditActivity activity;

    NoteEditInputListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String text) {
        activity.addLabel(text);
    }

    @Override
    public void onCancel() {
        activity.labelInputDialog = null;
    }
}
