/*
 * When the menu's window closes, this listener notifies the caller's dismiss listener if one is
 * set. It then takes the dim view added at show time off the anchor's root FrameLayout.
 */
package com.netease.snailread.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

class PopupMenuDismissListener implements PopupWindow.OnDismissListener {
    final PopupMenu owner;
    final View anchorView;

    PopupMenuDismissListener(PopupMenu owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismiss() {
        if (owner.dismissListener != null) {
            owner.dismissListener.onDismiss();
        }

        View rootView = anchorView.getRootView();
        if (rootView != null && rootView instanceof FrameLayout) {
            ((FrameLayout) anchorView.getRootView()).removeView(owner.dimView);
        }

    }
}
