package com.netease.snailread.share;

import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.channel.ShareChannel;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * Gives the Weibo share API of the share kit's Weibo channel, so that the app's Weibo entry reads
 * Weibo's answers with the same API that sent the share. Null before the first Weibo share.
 */
final class WeiboApiProvider {
    private WeiboApiProvider() {
    }

    static IWeiboShareAPI getShareApi() {
        ShareChannel channel = ShareKit.getPlatform(2);
        return channel != null ? (IWeiboShareAPI) channel.getApi() : null;
    }
}
