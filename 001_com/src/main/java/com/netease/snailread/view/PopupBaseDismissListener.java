/*
 * Runs when a popup's window closes. It calls the caller's dismiss listener unless
 * suppressDismissListener is set, then removes the popup's current dim view from the anchor's root
 * FrameLayout, undoing what showInternal added.
 */
package com.netease.snailread.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

class PopupBaseDismissListener implements PopupWindow.OnDismissListener {
    final PopupBase owner;
    final View anchorView;

    PopupBaseDismissListener(PopupBase owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismiss() {
        if (!owner.suppressDismissListener && owner.dismissListener != null) {
            owner.dismissListener.onDismiss();
        }
        View rootView = anchorView.getRootView();
        if (rootView != null && rootView instanceof FrameLayout) {
            ((FrameLayout) anchorView.getRootView()).removeView(owner.dimView);
        }

    }
}
