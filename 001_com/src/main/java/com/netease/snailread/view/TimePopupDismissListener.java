/*
 * Cleans up after BookDeskTimePopup closes. It clears the popup's window reference, so isShowing
 * then returns false. It also unregisters the popup's response listener from RequestManager and
 * removes the dimming mask from the anchor's root frame when that root is a FrameLayout.
 */
package com.netease.snailread.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.snailread.callback.RequestManager;

class TimePopupDismissListener implements PopupWindow.OnDismissListener {

    final BookDeskTimePopup owner;
    final View anchorView;

    TimePopupDismissListener(BookDeskTimePopup timePopup, View anchor) {
        this.owner = timePopup;
        this.anchorView = anchor;
    }


    @Override
    public void onDismiss() {
        owner.popupWindow = null;
        RequestManager.getInstance().removeCallback(owner.dataListener);

        View decorView = anchorView.getRootView();
        if (decorView != null && decorView instanceof FrameLayout) {
            FrameLayout decorFrame = (FrameLayout) anchorView.getRootView();
            decorFrame.removeView(owner.maskView);
        }
    }
}
