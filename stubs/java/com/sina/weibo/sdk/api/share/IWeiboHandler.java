package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK (not served by any registry), written from the app's calls only:  receivers of Weibo's answers. */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
