/*
 * Keeps the lead-read fragment's user state current. Login, register and user-info update
 * successes each call refreshUserState. Broadcast type 0 refreshes both the user state and the
 * message badge, and type 250 refreshes only the badge; other broadcast types are ignored.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;

class LeadReadCallback extends ResponseCallback {
    final LeadReadFragment fragment;

    LeadReadCallback(LeadReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        fragment.refreshUserState();
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        fragment.refreshUserState();
    }

    @Override
    public void onUpdateAccountUserInfoSuccess(int requestId) {
        fragment.refreshUserState();
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload typedPayload) {
        switch (typedPayload.getType()) {
            case 0:
                fragment.refreshUserState();
                fragment.updateMessageNotify();
                break;
            case 250:
                fragment.updateMessageNotify();
                break;
        }
    }
}
