package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK and the Weibo app behind it (no registry serves either).
 * A request made without a token first signs in (the listener gets a stand-in token, a plain
 * sign-in stand-in); the post is then answered as sent, the way Weibo answers: by starting the
 * sending activity again with the answer in the intent, read back through handleWeiboResponse.
 */
public final class WeiboShareSDK {
    private static final String KEY_CODE = "_weibo_resp_errcode";
    private static final String KEY_MSG = "_weibo_resp_errstr";
    private static final String KEY_TRANSACTION = "_weibo_transaction";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInApi(appKey);
    }

    private static final class StandInApi implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        StandInApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                WeiboAuthListener authListener) {
            if (!registered || activity == null || request == null) {
                return false;
            }
            if (TextUtils.isEmpty(token) && authListener != null) {
                Bundle values = new Bundle();
                values.putString("uid", "weibo-uid");
                values.putString("access_token", "weibo-token-" + request.transaction);
                values.putString("expires_in", "86400");
                authListener.onComplete(values);
            }
            Intent intent = new Intent(activity, activity.getClass());
            intent.putExtra(KEY_CODE, 0);
            intent.putExtra(KEY_MSG, "");
            intent.putExtra(KEY_TRANSACTION, request.transaction);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(KEY_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(KEY_CODE, 2);
            response.errMsg = intent.getStringExtra(KEY_MSG);
            response.transaction = intent.getStringExtra(KEY_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
