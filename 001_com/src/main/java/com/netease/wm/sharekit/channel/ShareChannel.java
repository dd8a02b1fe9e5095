/*
 * Contract for one share platform: availability checks, the ShareAction that sends, a result
 * listener, the raw SDK object, callback Intent handling and release. WeChatChannel and
 * WeiboChannel implement it, and ShareKit.getPlatform returns it by numeric id.
 */
package com.netease.wm.sharekit.channel;

import android.content.Intent;

import com.netease.wm.sharekit.ShareListener;

public interface ShareChannel {
    /**是否可分享*/
    boolean isSupported();

    /**此端是否已安装目标APP*/
    boolean isInstalled();

    /**此端是否支持分享SDK API调用*/
    boolean isApiSupported();

    /**获取此端平台的分享动作对象*/
    ShareAction getShareAction();

    void setOnShareListener(ShareListener listener);

    /**
     * 分享回调处理入口
     * @param intent 回调intent
     */
    void handleIntent(Intent intent);

    /**
     * 获取此端SDK对象
     */
    Object getApi();

    /**
     * 释放资源，结束分享
     */
    void release();

}
