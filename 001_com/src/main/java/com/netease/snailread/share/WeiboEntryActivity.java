/*
 * Receives the result of a Weibo share when it returns to the app and passes the launching intent
 * to the share API from WeiboApiProvider, with this activity as the callback. The API's response
 * arrives in onResponse, which reports success or failure to every registered listener and then
 * closes the activity. Listeners sit in a static set shared by all instances, so they stay
 * registered across activity instances until they are removed.
 */
package com.netease.snailread.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.util.HashSet;
import java.util.Iterator;

public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response {
    private static HashSet<ShareResultListener> listeners = new HashSet<>();
    private IWeiboShareAPI shareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no share API is available, the intent is not handled.
        shareApi = WeiboApiProvider.getShareApi();
        if (shareApi != null)
            shareApi.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only flags exactly equal to CLEAR_TOP, not combined with other flags, trigger finish;
        // the intent is still handled afterwards.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) finish();
        try {
            // Replacing the stored intent makes getIntent return the new one.
            setIntent(intent);
            if (shareApi != null)
                shareApi.handleWeiboResponse(getIntent(), this);
        } catch (Exception e) {
            // Any failure while handling the response closes the activity.
            finish();
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null response notifies no listener but still closes the activity.
        if (baseResp != null) {
            Iterator<ShareResultListener> iterator = listeners.iterator();
            ShareResultListener listener;
            while (iterator.hasNext()) {
                listener = iterator.next();
                // 0 means the share succeeded
                if (baseResp.errCode == 0) {
                    listener.onSuccess(baseResp.transaction);
                } else {
                    listener.onFailure(baseResp.transaction, baseResp.errMsg);
                }
            }
        }
        finish();
    }

    public static void registerReponseListener(ShareResultListener listener) {
        // Null listeners and duplicates, as judged by equals, are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unRegisterReponseListener(ShareResultListener listener) {
        listeners.remove(listener);
    }

    public interface ShareResultListener {

        void onSuccess(String transaction);

        void onFailure(String transaction, String errMsg);
    }
}
