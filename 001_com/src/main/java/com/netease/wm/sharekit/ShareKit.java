/*
 * Routes share requests to WeChat (type 1) or Weibo (type 2) channels. Channels are registered
 * into a static map shared by every ShareKit, alongside a static IntentCallback, and release()
 * empties both. Each share starts from create(), which gives the kit its own ShareInfo, and the
 * fluent with* methods fill that ShareInfo. share or shareWithMode then looks up the channel,
 * checks it, attaches the listener, sets the share type and hands the info to the channel's share
 * action for a chat session or the timeline.
 */
package com.netease.wm.sharekit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.wm.sharekit.callback.IntentCallback;
import com.netease.wm.sharekit.model.AppConfig;
import com.netease.wm.sharekit.model.ShareInfo;
import com.netease.wm.sharekit.channel.ShareChannel;
import com.netease.wm.sharekit.weibo.WeiboChannel;
import com.netease.wm.sharekit.wechat.WeChatChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享控制器
 */
public class ShareKit {
    /**
     * 当前被操作的平台
     */
    private ShareChannel platform;

    /**
     * 已注册的平台，按平台类型存放（1：微信，2：微博）
     */
    private static Map<Integer, ShareChannel> platforms = new HashMap<>();

    /**
     * Per-kit share content, created in create() and passed to the channel on each share call.
     */
    private ShareInfo params;

    private ShareListener shareListener;

    private static IntentCallback callback;

    /**
     * An empty appId leaves WeChat unregistered without error; a second call replaces the stored
     * channel.
     */
    public static void registerWechat(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        AppConfig config = new AppConfig("微信", appId, 1);
        ShareChannel channel = WeChatChannel.create(context, config);
        platforms.put(1, channel);
    }

    public static void registerWeibo(Context context, String appId, String uri, String scope) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        // Redirect URL and scope go on the config before WeiboChannel.create receives it, and
        // neither is checked for emptiness.
        AppConfig config = new AppConfig("微博", appId, 2);
        config.setRedirectUrl(uri);
        config.setScope(scope);

        ShareChannel channel = WeiboChannel.create(context, config);
        platforms.put(2, channel);
    }

    public static void setCallback(IntentCallback intentCallback) {
        callback = intentCallback;
    }

    public static IntentCallback getCallback() {
        return callback;
    }

    public static boolean isRegistered(int type) {
        return platforms != null && platforms.containsKey(type);
    }

    /**
     * isRegistered is checked first, so get(1) is never dereferenced when absent and an
     * unregistered WeChat reads as not installed.
     */
    public static boolean isWechatInstalled() {
        return isRegistered(1)
                && platforms.get(1).isInstalled();
    }

    public static boolean isWechatReady() {
        return isRegistered(1)
                && platforms.get(1).isApiSupported();
    }

    /**
     * Once this runs, every platform must be registered again before isRegistered or share can
     * succeed.
     */
    public static void release() {
        callback = null;
        if (platforms != null && platforms.size() > 0) {
            for (ShareChannel channel : platforms.values()) {
                channel.release();
            }
            platforms.clear();
        }
    }

    /********************************** 初始化end ********************************/
    private ShareKit() {
        // 不允许外部直接调用
    }

    /**
     * 创建一个分享对象
     */
    public static ShareKit create() {
        ShareKit kit = new ShareKit();
        kit.params = new ShareInfo();
        return kit;
    }

    /************************************* 分享内容设置 start *********************************/
    /**
     * 设置分享主题
     */
    public ShareKit withTitle(String title) {
        params.setTitle(title);
        return this;
    }

    /**
     * 设置文本
     */
    public ShareKit withText(String title) {
        // The with* setters fill fields other than their names suggest: withText sets the webpage
        // URL, withUrl the description, withImagePath the text and withExtra the image path.
        params.setWebpageUrl(title);
        return this;
    }

    /**
     * 设置缩略图
     */
    public ShareKit withImage(Bitmap image) {
        params.setThumbnail(image);
        return this;
    }

    /**
     * 设置一个Url
     */
    public ShareKit withUrl(String tag) {
        params.setDescription(tag);
        return this;
    }

    /**
     * 设置图片的路径
     */
    public ShareKit withImagePath(String imagePath) {
        params.setText(imagePath);
        return this;
    }

    /**
     * 设置规则以外的文本
     */
    public ShareKit withExtra(String extra) {
        params.setImagePath(extra);
        return this;
    }

    /**
     * 设置用户操作回调接口
     */
    public ShareKit setCallback(ShareListener listener) {
        // The listener is only handed to the channel when share is called.
        this.shareListener = listener;
        return this;
    }

    /**
     * 分享接口
     *
     * @param platformType 平台类型
     * @param shareType    分享类型
     * @throws RuntimeException 当不支持的平台类型或者该平台不支持分享时抛出
     */
    public String share(int platformType, int shareType) {
        return shareWithMode(platformType, shareType, false);
    }

    /**
     * 分享接口，支持分享到微信朋友圈
     *
     * @param platformType 平台类型
     * @param shareType    分享类型
     * @throws RuntimeException 当不支持的平台类型或者该平台不支持分享时抛出
     */
    public String shareWithMode(int platformType, int shareType, boolean toTimeline) {
        // Lookups go through the static registry, so any kit can share to a platform registered
        // once.
        platform = ShareKit.getPlatform(platformType);
        if (platform == null) {
            throw new RuntimeException("不支持该平台类型");
        }

        if (!platform.isSupported()) {
            throw new RuntimeException("该平台不支持分享");
        }

        // The listener is set on the shared channel object, so when this kit has none, a listener
        // attached by an earlier share stays in place.
        if (shareListener != null) {
            platform.setOnShareListener(shareListener);
        }

        // The type is rewritten into the same ShareInfo on each call, so one kit can be reused
        // with different share types.
        params.setType(shareType);
        return toTimeline ? platform.getShareAction().sendToTimeline(params) : platform.getShareAction().sendToSession(params);
    }

    /**
     * 获取已经注册为可分享的平台
     */
    public static ShareChannel getPlatform(int type) {
        // Returns null for a type that was never registered or was cleared by release.
        return platforms.containsKey(type) ? platforms.get(type) : null;
    }

}
