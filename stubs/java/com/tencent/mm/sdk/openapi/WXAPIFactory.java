package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK and the WeChat app behind it (no registry serves either).
 * WeChat counts as installed. Every request is answered at once the way WeChat answers: by starting
 * the app's WeChat entry activity with the answer in the intent, which the app reads back through
 * {@link IWXAPI#handleIntent}. Shares are answered as sent, sign-in with a code, and pay orders
 * as NOT paid (billing stand-in).
 */
public final class WXAPIFactory {
    /** The activity this app declares to receive WeChat's answers (the share kit's entry). */
    public static final String ENTRY_ACTIVITY = "com.netease.wm.sharekit.wechat.WXEntryActivity";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            appId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0x21020001;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || appId == null) {
                return false;
            }
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = BaseResp.ErrCode.ERR_OK;
                auth.code = "wx-code-" + req.transaction;
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof PayReq) {
                PayResp pay = new PayResp();
                pay.errCode = BaseResp.ErrCode.ERR_COMM;
                pay.errStr = "unpaid";
                pay.prepayId = ((PayReq) req).prepayId;
                resp = pay;
            } else {
                resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
            }
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            // WeChat answers a sign-in at the app's own <package>.wxapi.WXEntryActivity
            intent.setComponent(new ComponentName(context.getPackageName(), req instanceof SendAuth.Req ? context.getPackageName() + ".wxapi.WXEntryActivity" : ENTRY_ACTIVITY));
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
                return false;
            }
            Bundle b = intent.getExtras();
            switch (b.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    handler.onResp(new SendAuth.Resp(b));
                    return true;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    handler.onResp(new SendMessageToWX.Resp(b));
                    return true;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    handler.onResp(new PayResp(b));
                    return true;
                default:
                    return false;
            }
        }
    }
}
