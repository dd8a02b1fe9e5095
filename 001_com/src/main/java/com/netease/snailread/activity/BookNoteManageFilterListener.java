/*
 * Applies the query type chosen in the note manager's spinner popup, then dismisses the popup if
 * it exists.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.SpinnerPopup;

class BookNoteManageFilterListener implements SpinnerPopup.OnSpinnerItemSelectedListener {

    final BookNoteManageActivity activity;

    BookNoteManageFilterListener(BookNoteManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position) {
        activity.onQueryTypeSelected(position);
        if (activity.queryPopup != null) {
            activity.queryPopup.dismiss();
        }
    }
}
