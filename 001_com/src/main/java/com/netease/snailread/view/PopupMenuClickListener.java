/*
 * Closes the menu's window when its container receives a click; before the first show there is no
 * window, so the click is ignored.
 */
package com.netease.snailread.view;

import android.view.View;

class PopupMenuClickListener implements View.OnClickListener {
    final PopupMenu owner;

    PopupMenuClickListener(PopupMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.popupWindow != null) {
            owner.popupWindow.dismiss();
        }
    }
}
