/*
 * Opens ExchangeBookActivity from HadExchangedBookActivity on any click. The clicked view is not
 * checked.
 */
package com.netease.snailread.activity;

import android.view.View;

class HadExchangedExchangeClickListener implements View.OnClickListener {

    final HadExchangedBookActivity activity;

    HadExchangedExchangeClickListener(HadExchangedBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ExchangeBookActivity.start(activity);
    }
}
