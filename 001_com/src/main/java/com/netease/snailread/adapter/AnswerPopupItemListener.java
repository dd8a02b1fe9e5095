/*
 * Handles an option picked from a bottom popup for the row at position. Cancel logs an event and
 * dismisses the popup; any other option goes to AnswerAdapter.reportItem together with the stored
 * position and type.
 */
package com.netease.snailread.adapter;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.BottomOptionPopup;

class AnswerPopupItemListener implements BottomOptionPopup.OnOptionClickListener {

    final AnswerAdapter adapter;

    final int position;
    final int type;

    AnswerPopupItemListener(AnswerAdapter adapter, int position, int type) {
        this.adapter = adapter;
        this.position = position;
        this.type = type;
    }

    @Override
    public boolean onOptionClick(int option) {
        // The return value tells the popup whether to dismiss; for report options it is whatever
        // reportItem decides.
        boolean dismiss = false;
        if (option == R.string.user_main_ppw_cancel) {
            dismiss = true;
            EventTracker.logEvent("", new String[] {});
        } else {
            dismiss= adapter.reportItem(position, type, option);
        }
        return dismiss;
    }
}
