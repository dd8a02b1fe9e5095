/*
 * Exposes one method to page JavaScript that returns a JSON string of the extra properties plus a
 * userId, taken from the tracker's logged-in user or, when none is set, the device id.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.netease.mobidroid.util.LogUtil2;

import org.json.JSONObject;

public class WebViewJsBridge {
    private static final String TAG = "DA.AppWebViewInterface";
    private Context context;
    private JSONObject extraJson;

    /*package*/WebViewJsBridge(Context c, JSONObject extraJson) {
        context = c;
        this.extraJson = extraJson;
    }

    @JavascriptInterface
    public String hubbledata_call_app() {
        String appInfo = null;
        // extraJson is reused between calls, so userId is overwritten each time. Any exception,
        // such as a tracker that was never enabled, makes the method return null.
        try {
            if (this.extraJson == null) {
                this.extraJson = new JSONObject();
            }

            String userId = DATracker.getInstance().getUserId();
            if (userId == null || "".equals(userId)) {
                userId = DeviceInfo2.getUdid(this.context);
            }

            this.extraJson.put("userId", userId);
            appInfo = this.extraJson.toString();
        } catch (Exception e) {
            LogUtil2.info(TAG, e.getMessage());
        }

        return appInfo;
    }
}
