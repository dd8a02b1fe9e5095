/*
 * Runs the book desk's delayed and queued work on the handler's thread.
 */
package com.netease.snailread.fragment;

import android.os.Handler;
import android.os.Message;

class DeskMessageHandler extends Handler {
    final BookDeskFragment fragment;

    DeskMessageHandler(BookDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Shows the popup when needed, passing true, and updates the countdown.
                BookDeskFragment.showPopupIfNeededOf(fragment, true);
                fragment.updateCountDown(true);
                break;
            case 2:
                fragment.showHintDialog();
                break;
            case 4:
                // Schedules message 5 for 5000 ms later. This handler has no case for 5, so it
                // reaches the default branch.
                fragment.handler.sendEmptyMessageDelayed(5, 5000L);
                break;
            case 7:
                // BookDeskCallback posts this message 2000 ms after an auto-get.
                // PopupRefreshListener removes it once the popup has been dismissed.
                if (fragment.freeTimePopup != null) {
                    fragment.freeTimePopup.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
