/*
 * Dismisses the owning BookDeskDialog when that dialog is cancelled, turning the cancel into a
 * plain dismiss.
 */
package com.netease.snailread.view;

import android.content.DialogInterface;

class BookDeskCancelListener implements DialogInterface.OnCancelListener {
    final BookDeskDialog outer;

    BookDeskCancelListener(BookDeskDialog dialog) {
        outer = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.dismiss();
    }
}
