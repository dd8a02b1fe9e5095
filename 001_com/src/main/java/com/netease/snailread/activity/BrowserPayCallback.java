/*
 * Drives a payment from the browser. Once the chosen channel is ready, it stores that channel's
 * handler and sends a request for the book through queryByRowIntName. Any channel result goes to
 * the activity's handlePayResult.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.pay.PaymentCallback;
import com.netease.snailread.pay.PaymentHandler;

class BrowserPayCallback implements PaymentCallback {
    final BrowserActivity activity;
    final long bookId;
    final int payType;

    BrowserPayCallback(BrowserActivity owner, long bid, int type) {
        activity = owner;
        bookId = bid;
        payType = type;
    }

    @Override
    public void onChannelReady(PaymentHandler handler) {
        // A handler is accepted only when its channel id matches the activity's payType, and the
        // new requestId is the one BrowserNetworkReceiver matches replies against.
        if (handler != null && activity.payType == handler.getChannelId()) {
            activity.paymentHandler = handler;
            activity.requestId = DataRepository.getInstance().queryByRowIntName(bookId, payType, activity.paymentHandler.getChannelName());
        }
    }

    @Override
    public void onChannelFailed(PaymentHandler handler) {
    }

    @Override
    public void onChannelResult(PaymentHandler handler, int result) {
        activity.handlePayResult(result);
    }
}
