package com.netease.snailread.activity;

/**
 * In edit mode the editor opens on the first page as soon as the pager shows it.
 */
class NoteEditPageReadyListener implements NoteEditActivity.PageReadyListener {
    final NoteEditActivity activity;

    NoteEditPageReadyListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageReady() {
        activity.pagerAdapter.setPageListener(null);
        activity.startEdit();
    }
}
