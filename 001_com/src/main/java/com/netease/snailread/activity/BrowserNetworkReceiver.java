/*
 * Handles the browser activity's network replies for the exchange token and payment parameters. It
 * acts only when the reply's id equals the activity's current requestId. A token goes to
 * applyExchangeToken, parameters go to the chosen payment handler, and failures show a toast or a
 * payment error.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.pay.PayManager;
import com.netease.snailread.util.ToastUtils;

class BrowserNetworkReceiver extends ResponseCallback {
    final BrowserActivity activity;

    BrowserNetworkReceiver(BrowserActivity owner) {
        activity = owner;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
    }

    @Override
    public void onGetExchangeTokenError(int requestId, int errorCode, String errorMsg) {
        // The loading view is hidden before the id check, so a reply to an older request hides it
        // too.
        activity.loadingView.setVisibility(View.GONE);
        if (requestId == activity.requestId) {
            ToastUtils.show(activity, R.string.get_user_exchange_token_failed);
        }
    }

    @Override
    public void onGetExchangeTokenSuccess(int requestId, String token) {
        activity.loadingView.setVisibility(View.GONE);
        if (requestId == activity.requestId) {
            activity.applyExchangeToken(token);
        }
    }

    @Override
    public void onGetPayParamsSuccess(int requestId, Object params) {
        // No payment starts until BrowserPayCallback has stored a channel handler.
        if (requestId == activity.requestId && activity.paymentHandler != null) {
            activity.paymentHandler.pay(params);
        }
    }

    @Override
    public void onGetPayParamsError(int requestId, int errorCode, String errorMsg) {
        if (requestId == activity.requestId) {
            PayManager.showPayError(errorCode, errorMsg);
        }
    }
}
