/*
 * Keeps NoteEditActivity's current note in step with its ViewPager as pages are scrolled.
 */
package com.netease.snailread.activity;

import android.support.v4.view.ViewPager;

class NoteEditPageChangeListener implements ViewPager.OnPageChangeListener {

    final NoteEditActivity activity;

    NoteEditPageChangeListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int pixels) {
        // A pixel offset of 0 means the page at position is fully shown, and positions past the
        // end of noteIdList are ignored. noteTag is refetched from pagerAdapter only when noteId
        // actually changed.
        if (pixels == 0 && activity.noteIdList != null) {
            if (position < activity.noteIdList.size()) {
                long prev = activity.noteId;
                activity.noteId = activity.noteIdList.get(position);
                if (prev != activity.noteId) {
                    activity.noteTag = activity.pagerAdapter.getTagAt(position);
                }
            }
        }
    }
}
