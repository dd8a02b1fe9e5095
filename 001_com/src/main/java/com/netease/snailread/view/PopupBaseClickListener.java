/*
 * Dismisses the popup's window when its container is clicked; before the first show no window
 * exists, so the click does nothing.
 */
package com.netease.snailread.view;

import android.view.View;

class PopupBaseClickListener implements View.OnClickListener {
    final PopupBase owner;

    PopupBaseClickListener(PopupBase owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.popupWindow != null) {
            owner.popupWindow.dismiss();
        }
    }
}
