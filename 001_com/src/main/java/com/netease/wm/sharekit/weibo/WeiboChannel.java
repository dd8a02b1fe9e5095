/*
 * Shares text and images to Weibo through the Weibo SDK in two steps. sendToSession creates a
 * millisecond transaction id, stores the ShareInfo in WBEntryActivity and starts it. That Activity
 * calls sendWithActivity, which builds the SDK object with the Activity and sends a multi-message
 * with auth info and any saved token. Weibo's reply returns through WBEntryActivity to
 * handleResponse, which notifies and then drops the listener. handleIntent does nothing, because
 * replies take the Activity path.
 */
package com.netease.wm.sharekit.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.netease.wm.sharekit.BitmapUtils;
import com.netease.wm.sharekit.ShareListener;
import com.netease.wm.sharekit.channel.ShareAction;
import com.netease.wm.sharekit.channel.ShareChannel;
import com.netease.wm.sharekit.model.AppConfig;
import com.netease.wm.sharekit.model.ShareInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.IWeiboShareListener;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboChannel implements ShareChannel, ShareAction, IWeiboShareListener {

    protected Context context;
    protected IWeiboShareAPI api;
    protected AppConfig config;
    /**
     * Package-private so that AuthCallback can report auth failures; cleared after each response.
     */
    ShareListener listener;

    public static WeiboChannel create(Context context, AppConfig config) {
        WeiboChannel instance = new WeiboChannel();
        instance.init(context, config);
        return instance;
    }

    public void init(Context context, AppConfig config) {
        // Only the application context is kept; the SDK object is built later with an Activity.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Replies arrive through WBEntryActivity.onNewIntent, not through this method.
        return;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isApiSupported() {
        return false;
    }
    
    @Override
    public ShareAction getShareAction() {
        return this;
    }

    @Override
    public String sendToSession(ShareInfo info) {
        // A null prefix gives a bare millisecond count, such as 1234, which becomes the request
        // id.
        String transaction = newTransaction(null);
        Intent intent = new Intent(context, WBEntryActivity.class);
        // Needed because context is the application context, and starting an Activity from outside
        // an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id travels on the ShareInfo so that shareMultiMessage can copy it into the request.
        info.setTransaction(transaction);
        // Must come before startActivity, since WBEntryActivity reads the pending info in
        // onCreate.
        WBEntryActivity.setPendingInfo(info);
        context.startActivity(intent);
        // The returned id only means a send was started; shareMultiMessage may still send nothing.
        return transaction;
    }

    public String sendWithActivity(Activity activity, ShareInfo info) {
        ensureApi(activity);
        return shareMultiMessage(activity, info);
    }

    private void ensureApi(Context activity) {
        // Built once with the first Activity passed in, and reused by later calls; without config
        // nothing is built.
        if (api == null && config != null) {
            api = WeiboShareSDK.createWeiboAPI(activity, config.getAppKey());
            api.registerApp();
        }
    }

    @Override
    public String sendToTimeline(ShareInfo info) {
        return null;
    }

    public void handleResponse(BaseResponse baseResp) {
        // A null response still clears the listener, without notifying it.
        if (baseResp == null) {
            listener = null;
            return;
        }
        // Codes 0 and 1 map to success and cancel as marked, and any other code reports a generic
        // send failure, all for platform 2.
        switch (baseResp.errCode) {
        case 0: // 分享成功
            if (listener != null) {
                listener.onShareSuccess(baseResp.transaction, 2);
            }
            listener = null;
            break;
        case 1: // 取消分享
            if (listener != null) {
                listener.onShareCancel(baseResp.transaction, 2);
            }
            listener = null;
            break;
        default:
            if (listener != null) {
                listener.onShareError(baseResp.transaction, 2, "发送失败");
            }
            listener = null;
            break;
        }
    }

    @Override
    public void onAuthorizeComplete(Oauth2AccessToken auth) {}

    @Override
    public void onAuthorizeException(WeiboException e) {}

    @Override
    public void onAuthorizeCancel() {}

    @Override
    public void onTokenError(String message) {}


    @Override
    public void setOnShareListener(ShareListener listener) {
        this.listener = listener;
    }

    private String shareMultiMessage(Activity activity, ShareInfo info) {
        boolean shared = false;
        String transaction = null;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Type 4 and any other type add nothing, so no request is sent and null is returned.
        switch (info.getType()) {
        case 1: // 文本
            if (info.getText() != null) {
                TextObject textObject = new TextObject();
                textObject.text = info.getText();
                textObject.title = info.getTitle();
                textObject.actionUrl = info.getWebpageUrl();
                weiboMessage.textObject = textObject;
                shared = true;
            }
            break;
        case 2: { // 纯图片
            ImageObject  image = buildImageObject(info);
            if (image != null) {
                weiboMessage.imageObject = image;
                shared = true;
            }
            break;
        }
        case 3: { // 图片（含文字）
            // Type 3 sends whichever of text and image is present, and both when both are.
            if (info.getText() != null) {
                TextObject textObject = new TextObject();
                textObject.text = info.getText();
                textObject.title = info.getTitle();
                textObject.actionUrl = info.getWebpageUrl();
                weiboMessage.textObject = textObject;
                shared = true;
            }
            ImageObject  image = buildImageObject(info);
            if (image != null) {
                weiboMessage.imageObject = image;
                shared = true;
            }
            break;
        }
        default:
            break;
        }
        if (shared) {
            // 初始化微博的分享消息
            // 用transaction唯一标识一个请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The id comes from the ShareInfo, so it is null unless sendToSession set it.
            transaction =  request.transaction = info.getTransaction();
            request.multiMessage = weiboMessage;

            // 发送请求消息到微博，唤起微博分享界面
            AuthInfo authInfo = new AuthInfo(context,  config.getAppKey(), config.getRedirectUrl(), config.getScope());
            // A missing token is passed as an empty string; AuthCallback saves a new token if
            // authorization completes with a valid one.
            Oauth2AccessToken accessToken = TokenStore.load(context.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            api.sendRequest(activity, request, authInfo, token, new AuthCallback(this, activity));
        }
        return transaction;
    }

    /**
     * Prefers a non-empty Bitmap, then decodes imagePath; failures are logged and give null.
     */
    private ImageObject buildImageObject(ShareInfo info) {
        ImageObject  image = null;
        if (info != null) {
            try {
                if (!BitmapUtils.isEmptyBitmap(info.getImage())) {
                    image = new ImageObject();
                    image.setImageObject(info.getImage());
                } else if (!TextUtils.isEmpty(info.getImagePath())) {
                    Bitmap bitmap = BitmapUtils.decodeBitmapFile(info.getImagePath());
                    if (bitmap != null) {
                        image = new ImageObject();
                        image.setImageObject(bitmap);
                    }
                }
            } catch (Exception e) {
                Log.e("WBBase", "getImageObject: " + e.getMessage());
            }
        }
        return image;
    }

    private static String newTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public Object getApi() {
        return api;
    }

    @Override
    public void release() {
        // The API is dropped without unregistering; with config null, ensureApi will not rebuild
        // it until init runs again.
        api = null;
        listener = null;
        context = null;
        config = null;
    }
}
