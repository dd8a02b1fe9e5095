/*
 * Serves two roles in the Weibo share flow. When WeiboChannel.sendToSession has stored a pending
 * ShareInfo, the launch sends it through the channel with this Activity, because the SDK's
 * sendRequest takes one, then finishes. Otherwise the Intent is treated as Weibo's reply: the
 * share API parses it and calls onResponse, which forwards to WeiboChannel.handleResponse.
 * setPendingInfo must run before the Activity starts.
 */
package com.netease.wm.sharekit.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.channel.ShareChannel;
import com.netease.wm.sharekit.model.ShareInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**微博回调入口*/
public class WBEntryActivity extends Activity implements IWeiboHandler.Response {
    /**
     * Static and shared across instances, so only one share can be pending; a second set before
     * launch overwrites the first.
     */
    private static ShareInfo pendingInfo;
    public static void setPendingInfo(ShareInfo info) {pendingInfo = info;}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pendingInfo != null) {
            try {
                // 2 为微博平台
                ShareChannel channel = ShareKit.getPlatform(2);
                if (channel != null) {
                    ((WeiboChannel)channel).sendWithActivity(this, pendingInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that a failed send is not repeated on the next launch.
                pendingInfo = null;
                finish();
            }
        } else {
            onNewIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            ShareChannel channel = ShareKit.getPlatform(2);
            if (channel != null) {
                IWeiboShareAPI shareApi = (IWeiboShareAPI) channel.getApi();
                if (shareApi != null) {
                    shareApi.handleWeiboResponse(intent, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        try {
            ShareChannel channel = ShareKit.getPlatform(2);
            if (channel != null && channel instanceof WeiboChannel) {
                ((WeiboChannel)channel).handleResponse(baseResp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
