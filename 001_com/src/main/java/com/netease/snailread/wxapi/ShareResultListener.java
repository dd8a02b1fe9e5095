package com.netease.snailread.wxapi;

import android.content.Context;
import android.content.Intent;

import com.netease.common.AppContext;
import com.netease.snailread.pay.PayManager;
import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.callback.IntentCallback;
import com.netease.wm.sharekit.channel.ShareChannel;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * The share kit's callback for what WeChat sends back to the app. It sees each WeChat intent
 * before the kit's WeChat channel does: a pay answer goes to PayManager (as request 9002), and
 * every other answer (sign-in, share) goes on to the app's own WXEntryActivity, whose listeners
 * and sign-in handling take it from there.
 */
public class ShareResultListener implements IntentCallback, IWXAPIEventHandler {

    private Intent currentIntent;

    @Override
    public void dispatch(Intent intent, boolean fromNewInstance) {
        if (intent == null) {
            return;
        }
        currentIntent = intent;
        ShareChannel channel = ShareKit.getPlatform(1);
        IWXAPI api = channel != null ? (IWXAPI) channel.getApi() : null;
        // Without the kit's WeChat API the answer can't be read here, so it goes on unread.
        if (api == null || !api.handleIntent(intent, this)) {
            forward(intent);
        }
        currentIntent = null;
    }

    @Override
    public void onReq(BaseReq req) {
        forward(currentIntent);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayManager.dispatchWxResult(resp.errCode);
        } else {
            forward(currentIntent);
        }
    }

    /** Starts the app's WeChat entry with the same answer. */
    private void forward(Intent source) {
        Context context = AppContext.getContext();
        if (source == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, WXEntryActivity.class);
        if (source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
