/*
 * When a payment option is picked, its type is stored on the activity before the channel is set
 * up, because BrowserPayCallback compares the ready channel against it.
 */
package com.netease.snailread.activity;

import com.netease.snailread.pay.PayManager;
import com.netease.snailread.pay.PaymentCallback;

class BrowserPayClickListener implements PayManager.OnPayClickListener {
    final BrowserActivity activity;
    final PaymentCallback payCallback;

    BrowserPayClickListener(BrowserActivity owner, PaymentCallback callback) {
        activity = owner;
        payCallback = callback;
    }

    @Override
    public void onClick(long delta, int count, int type) {
        activity.payType = type;
        PayManager.initChannel(activity, type, payCallback);
    }
}
