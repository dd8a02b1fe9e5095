/*
 * Outside-touch handler for the book popup menu. A touch outside dismisses the activity's popups
 * and, when built with clearSelection, also clears the text selection.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.view.book.BookPopupMenuView;

class ReadBookPopupClickListener
    implements BookPopupMenuView.OnRemoveListener
{
    final ReadBookNewActivity activity;
    final boolean clearSelection;

    @Override
    public boolean onOutsideTouch(View view)
    {
        boolean dismissed = activity.dismissPopups();
        if(clearSelection)
            activity.bookView.clearSelection();
        // Returns the result of dismissPopups, whatever the selection step did.
        return dismissed;
    }

    ReadBookPopupClickListener(ReadBookNewActivity readBookNewActivity, boolean clearSelection)
    {
        activity = readBookNewActivity;
        this.clearSelection = clearSelection;
    }
}
