/*
 * Opens the label search screen for a tapped note label, logging an event first. While the
 * fragment is in selection mode, label taps do nothing.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.activity.NoteLabelSearchActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.book.NoteGridLayout;

class NotesLabelClickListener implements NoteGridLayout.OnLabelClickListener {
    final NotesFragment fragment;

    NotesLabelClickListener(NotesFragment f) {
        fragment = f;
    }

    @Override
    public void onLabelClick(View view, String label) {
        if (!fragment.selectionMode) {
            EventTracker.trackBookNote2_10();
            NoteLabelSearchActivity.launch(fragment.getActivity(), label, null);
        }
    }
}
