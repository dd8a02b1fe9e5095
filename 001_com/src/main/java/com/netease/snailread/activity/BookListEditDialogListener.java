/*
 * Handles choices in the book list editor's three-item popup: index 1 finishes the editor
 * activity, and every other index does nothing.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.ThreeItemPopup;

class BookListEditDialogListener implements ThreeItemPopup.OnItemClickListener {

    final BookListEditActivity activity;

    BookListEditDialogListener(BookListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            case 1:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
