/*
 * Applies the query type picked in the spinner popup through onQueryTypeChosen, then dismisses the
 * popup if the fragment still holds one.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.view.SpinnerPopup;

class NotesSelectionListener implements SpinnerPopup.OnSpinnerItemSelectedListener {
    final NotesFragment fragment;

    NotesSelectionListener(NotesFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(int position) {
        fragment.onQueryTypeChosen(position);
        if (fragment.queryPopup != null) {
            fragment.queryPopup.dismiss();
        }
    }
}
