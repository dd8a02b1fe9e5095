/*
 * Handles WeChat callbacks for both shares and OAuth login. onCreate gets the WeChat authorizer
 * from URSOauth and gives it the intent, with this activity as the event handler. onResp then
 * branches. Share responses go to the static listener set, which is shared by all instances. Any
 * other response is treated as a login: a success sends its code for a token exchange, and an
 * error is reported through the authorizer. The activity finishes after each response.
 */
package com.netease.snailread.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.AuthResult;
import com.netease.oauth.URSOauth;
import com.netease.oauth.WXAuthorizer;
import com.netease.oauth.expose.AuthConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashSet;
import java.util.Iterator;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WXAuthorizer authorizer;
    private static HashSet<ShareResultListener> listeners = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception here, including a failed cast, leaves the authorizer null, so the
            // activity finishes below.
            authorizer = (WXAuthorizer) URSOauth.obtain().getAuthorizer(AuthConfig.AuthChannel.WEIXIN);
        } catch (Exception e) {
            e.printStackTrace();
            authorizer = null;
        }

        if (authorizer != null) {
            authorizer.handleIntent(getIntent(), this);
            Trace.p(getClass(), "onCreate:%s", getIntent());
        } else {
            Trace.p(getClass(), "onCreate:Null");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Finishes only when the flags are exactly CLEAR_TOP; handling continues either way.
        if(intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) finish();
        Trace.p(getClass(), "onNewIntent:%s", getIntent());
        // setIntent is not called here, so getIntent still returns the intent this activity was
        // created with.
        authorizer.handleIntent(getIntent(), WXEntryActivity.this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are only logged.
        Trace.p(getClass(), "onReq:%s", getIntent());
    }

    // 收到微信的回调后回调到该方法.
    @Override
    public void onResp(BaseResp resp) {
        Log.d("login", "wechat");
        // Share responses are checked first, and the return keeps them out of the login handling
        // below.
        if(resp instanceof SendMessageToWX.Resp){
            Iterator<ShareResultListener> iterator = listeners.iterator();
            ShareResultListener listener;
            while (iterator.hasNext()){
                listener = iterator.next();
                // ERR_OK calls onSuccess with the transaction; any other code calls onFailure with
                // errStr.
                if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                    listener.onSuccess(resp.transaction);
                }else{
                    listener.onFailure(resp.transaction, resp.errStr);
                }
            }

            finish();
            return;
        }

        // On ERR_OK, the response is read as a SendAuth.Resp to get the authorization code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //拿到了微信返回的code,立马再去请求access_token
                String code = ((SendAuth.Resp) resp).code;
                // The authorizer exchanges the code for an access token.
                authorizer.requestWXToken(code);
                break;
            default:
                // The error code and message are wrapped as a business URSException and sent back
                // to the login caller.
                authorizer.sendResult(AuthResult.ofError(URSException.ofBisuness(resp.errCode, resp.errStr)));
                Log.d("login", "err:" + resp.errCode + resp.errStr);
                break;
        }
        finish();
    }

    public static void registerReponseListener(ShareResultListener listener){
        // Null listeners and duplicates, as judged by equals, are ignored.
        if(listener != null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public static void unRegisterReponseListener(ShareResultListener listener){
        listeners.remove(listener);
    }

    public interface ShareResultListener {

        void onSuccess(String transaction);

        void onFailure(String transaction, String errMsg);
    }
}
