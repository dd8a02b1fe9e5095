/*
 * Click handler for the exchange-book popup: it closes the popup, starts the exchange-book screen
 * from the clicked view's context and logs an analytics event.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.netease.snailread.analytics.EventTracker;

class ExchangeBookPopupClickListener implements View.OnClickListener {

    final ReadBookNewActivity activity;
    final PopupWindow window;

    ExchangeBookPopupClickListener(ReadBookNewActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        ExchangeBookActivity.start(v.getContext());
        EventTracker.logEvent("", new String[0]);
    }
}
