/*
 * Confirmation dialog for exchanging a book. It holds the list position, book id and cost so the
 * right button can pass them to doExchange.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.CommonDialog;

class ExchangeConfirmDialog extends CommonDialog {
    final int position;
    final long bookId;
    final int cost;
    final ExchangeBookActivity activity;

    ExchangeConfirmDialog(ExchangeBookActivity activity, Activity context, int hintId, String confirm, int leftId, int rightId, int position, long bookId, int cost) {
        super(context, hintId, confirm, leftId, rightId);
        this.activity = activity;
        this.position = position;
        this.bookId = bookId;
        this.cost = cost;
    }

    @Override
    public void onClick(View v) {
        // Left just closes the dialog. Right starts the exchange and then closes it. Both log an
        // event after acting.
        if (v.getId() == R.id.dialog_sr_left) {
            dismiss();
            EventTracker.logEvent("", new String[0]);
        } else if (v.getId() == R.id.dialog_sr_right) {
            activity.doExchange(position, bookId, cost);
            dismiss();
            EventTracker.logEvent("", new String[0]);
        }
    }
}
