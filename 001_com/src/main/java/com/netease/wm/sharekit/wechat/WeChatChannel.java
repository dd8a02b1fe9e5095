/*
 * Shares text, images and webpages to WeChat chats or Moments through the WeChat SDK and reports
 * the outcome to a ShareListener. sendToSession and sendToTimeline lazily create the IWXAPI, route
 * the ShareInfo by type to a builder that sends a SendMessageToWX.Req, and return its transaction
 * id or null. The result arrives later: WXEntryActivity passes the callback Intent to
 * handleIntent, the SDK calls onResp, and onResp reports and then drops the listener, so a
 * listener must be set before every share. release unregisters and clears all state.
 */
package com.netease.wm.sharekit.wechat;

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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatChannel implements ShareChannel, ShareAction, IWXAPIEventHandler {

    /**
     * Only the application context is kept, set in init, so the channel does not hold an Activity.
     */
    protected Context context;
    /**
     * Built on the first ensureApi call and registered with the appKey; null again after release.
     */
    protected IWXAPI api;
    protected AppConfig config;
    private ShareListener listener;

    public static WeChatChannel create(Context context, AppConfig config) {
        WeChatChannel instance = new WeChatChannel();
        instance.init(context, config);
        return instance;
    }

    /**
     * Must run before sharing; ensureApi builds the SDK object only when config is non-null, and
     * shares that reach sendReq without it log an exception and return null.
     */
    public void init(Context context, AppConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        ensureApi();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Without an API object the Intent is ignored, so no listener is called.
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public boolean isInstalled() {
        return api != null && api.isWXAppInstalled();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isApiSupported() {
        // True only when the API exists and the installed app reports an SDK level at or above the
        // fixed threshold.
        return api != null && api.getWXAppSupportAPI() >= 0x21020001;
    }

    @Override
    public ShareAction getShareAction() {
        // The channel is its own ShareAction, so sending and result handling share the same api
        // and listener.
        return this;
    }

    @Override
    public String sendToSession(ShareInfo info) {
        // Builds the API if it was never built; after release, config is null, so it stays null.
        ensureApi();
        return share(info, false);
    }

    @Override
    public String sendToTimeline(ShareInfo info) {
        ensureApi();
        // The true flag selects the Moments scene instead of the chat session.
        return share(info, true);
    }

    @Override
    public void setOnShareListener(ShareListener listener) {
        this.listener = listener;
    }

    /**微信请求回调*/
    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are accepted, but no request type triggers any action.
        switch (baseReq.getType()) {
        default:
            break;
        }
    }


    /**微信回执回调*/
    @Override
    public void onResp(BaseResp baseResp) {
        // Only send-message responses reach the listener; the platform argument 1 matches the id
        // WXEntryActivity uses for WeChat.
        if (baseResp != null && baseResp instanceof SendMessageToWX.Resp) {
            if (listener != null && listener != null) {
                switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK: // 发送成功
                    listener.onShareSuccess(baseResp.transaction, 1);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                    listener.onShareCancel(baseResp.transaction, 1);
                    break;

                default:
                    // Prefers the SDK's own errStr, and looks up a text by errCode only when
                    // errStr is null.
                    String errMsg = baseResp.errStr != null ? baseResp.errStr : getErrorMessage(baseResp.errCode);
                    listener.onShareError(baseResp.transaction, 1, errMsg);
                    break;
                }
            }
        }
        // Cleared after every response, including ignored types, so one listener serves one share.
        listener = null;
        // Code and text are concatenated, so errCode -4 with a null errStr logs -4null.
        Log.d("wechat", baseResp != null ? baseResp.errCode + baseResp.errStr : "baseResp = null");
    }

    private void ensureApi() {
        // Builds the API only once; a later call with api already set does nothing, and with no
        // config nothing is built.
        if (api == null && config != null) {
            api = WXAPIFactory.createWXAPI(context, config.getAppKey(), false);
            api.registerApp(config.getAppKey());
        }
    }

    private static String newTransaction(String type) {
        // The id is the prefix plus the current milliseconds: prefix text at 1234 ms gives
        // text1234, and a null prefix gives 1234. Two calls in the same millisecond produce equal
        // ids.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private String getErrorMessage(int errorCode) {
        // Fallback text for onResp when errStr is null; unknown codes get the generic
        // unknown-error text.
        String message;
        switch (errorCode) {
        case -6:
            message = "被禁止";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            message = "认证失败";
            break;
        case BaseResp.ErrCode.ERR_COMM:
            message = "通信错误";
            break;
        case BaseResp.ErrCode.ERR_OK:
            message = "";
            break;
        case BaseResp.ErrCode.ERR_SENT_FAILED:
            message = "发送失败";
            break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
            message = "不支持";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            message = "用户已取消";
            break;
        default:
            message = "未知错误";
            break;
        }
        return message;
    }

    /**
     * Routes by ShareInfo type. Null info, an unknown type, or content that fails a builder's
     * checks returns null.
     */
    private String share(ShareInfo info, boolean isTimeline) {
        String transaction = null;
        if (info != null) {
            switch (info.getType()) {
            case 1: // 文本
                transaction = shareText(info.getTitle(), info.getText(), isTimeline);
                break;
            case 2: // 纯图片
                // A non-null Bitmap wins even if it is empty; shareImage then returns null without
                // trying imagePath.
                if (info.getImage() != null) {
                    transaction = shareImage(info.getTitle(), info.getImage(), isTimeline);
                } else if (info.getImagePath() != null) {
                    transaction = shareImagePath(info.getTitle(), info.getImagePath(), isTimeline);
                }
                break;
            case 3: // 图片（含文字）
                if (info.getImage() != null) {
                    transaction = shareImage(info.getTitle(), info.getImage(), isTimeline);
                } else if (info.getImagePath() != null) {
                    transaction = shareImagePath(info.getTitle(), info.getImagePath(), isTimeline);
                } else {
                    // Type 3 falls back to plain text when it has neither a Bitmap nor a path.
                    transaction = shareText(info.getTitle(), info.getText(), isTimeline);
                }
                break;
            case 4: // 网页链接
                // Webpage shares are sent without any check on the url or description.
                transaction = shareWebpage(info.getTitle(), info.getDescription(), info.getWebpageUrl(), info.getThumbnail(), isTimeline);
                break;
            default:
                break;
            }
        }
        return transaction;
    }

    /**
     * 发送文本类型的数据。
     * @param text
     * @param scene 是否朋友圈
     */
    private String shareText(String title, String text, boolean scene) {
        String transaction = null;
        // Null or empty text sends nothing and returns null.
        if (!TextUtils.isEmpty(text)) {
            try {
                // 初始化一个WXTextObject对象
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;

                // 用WXTextObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.title = title;
                msg.mediaObject = textObj;
                msg.description = text;

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = newTransaction("text");
                req.message = msg;
                // true selects Moments, false the chat session; every builder below uses the same
                // mapping.
                req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                // 调用api接口发送数据到微信
                api.sendReq(req);
                // The id is returned only when sendReq completes; any exception, including one
                // from a null api, leaves it null.
                transaction = req.transaction;
            } catch (Exception e) {
                Log.e("WXBase", "shareText: " + e.getMessage());
            }
        }
        return transaction;
    }


    /**
     * 发送一个图片，由Bitmap构造
     *
     * @param bitmap the bitmap
     * @param scene 是否朋友圈
     */
    private String shareImage(String title, Bitmap bitmap, boolean scene) {
        String transaction = null;
        // Empty bitmaps are not sent, and the method returns null for them.
        if (!BitmapUtils.isEmptyBitmap(bitmap)) {
            try {
                // 初始化WXImageObject和WXMediaMessage对象
                WXImageObject wxImageObject = new WXImageObject(bitmap);
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.title = title;
                wxMediaMessage.mediaObject = wxImageObject;
                // 设置缩略图
                wxMediaMessage.thumbData =  BitmapUtils.compressBitmap(bitmap, false, 32 * 1024, false);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = newTransaction("img");
                req.message = wxMediaMessage;
                req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
                transaction = req.transaction;
            } catch (Exception e) {
                Log.e("WXBase", "shareImageByPath: " + e.getMessage());
            }
        }
        return transaction;
    }

    /**
     * 发送本地图片作为数据，并附带缩略图。
     *
     * @param scene 是否朋友圈
     */
    private String shareImagePath(String title, String imgPath, boolean scene) {
        String transaction = null;
        // The file must exist at call time; otherwise nothing is sent and null is returned.
        File file = new File(imgPath);
        if (file.exists()) {
            try {
                WXImageObject imgObj = new WXImageObject();
                // The full image goes by path; only the thumbnail is decoded here.
                imgObj.setImagePath(imgPath);

                WXMediaMessage msg = new WXMediaMessage();
                msg.title = title;
                msg.mediaObject = imgObj;

                // 设置缩略图，压缩到不超过32KB
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imgPath, 150, 150);
                // If decoding yields null, the message is sent without thumbData.
                if (bitmap != null) {
                    msg.thumbData = BitmapUtils.compressBitmap(bitmap, true, 32 * 1024, true);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = newTransaction("img");
                req.message = msg;
                req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
                transaction = req.transaction;
            } catch (Exception e) {
                Log.e("WXBase", "shareImageByPath: " + e.getMessage());
            }
        }
        return transaction;
    }

    /**
     * 	 发送网页类型数据
     * @param title
     * @param description
     * @param url
     * @param bitmap 缩略图
     * @param scene 是否朋友圈
     */
    private String shareWebpage(String title, String description, String url, Bitmap bitmap, boolean scene) {
        String transaction = null;
        // Builds and sends whatever the inputs hold; exceptions are logged and leave the id null.
        try {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = description;

            // The thumbnail is optional, and a null bitmap sends the page without one.
            if (bitmap != null) {
                msg.thumbData = BitmapUtils.compressBitmap(bitmap, false, 32 * 1024, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = newTransaction("webpage");
            req.message = msg;
            req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            transaction = req.transaction;
        } catch (Exception e) {
            Log.e("WXBase", "shareWebpage: " + e.getMessage());
        }
        return transaction;
    }

    @Override
    public Object getApi() {
        return api;
    }

    @Override
    public void release() {
        // unregisterApp runs only when an API was built.
        if (api != null) {
            api.unregisterApp();
            api = null;
        }
        // With config cleared, ensureApi cannot rebuild the API, so init must run again before
        // sharing.
        context = null;
        config = null;
        listener = null;
    }
}
