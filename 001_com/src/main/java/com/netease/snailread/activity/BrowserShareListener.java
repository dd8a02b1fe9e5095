/*
 * Reports each share outcome back to the page through updateShareState. It passes true on success
 * and false on cancel or error, and errors are also logged under the browser's tag.
 */
package com.netease.snailread.activity;

import com.netease.log.Logger;
import com.netease.wm.sharekit.ShareListener;

class BrowserShareListener implements ShareListener {
    final BrowserActivity activity;

    BrowserShareListener(BrowserActivity owner) {
        activity = owner;
    }

    @Override
    public void onShareSuccess(String docFile, int platform) {
        activity.updateShareState(activity.webView, true);
    }

    @Override
    public void onShareCancel(String docFile, int platform) {
        activity.updateShareState(activity.webView, false);
    }

    @Override
    public void onShareError(String docFile, int platform, String errorMsg) {
        String errinfo = platform == 2 ? "" : "";
        Logger.error(BrowserActivity.TAG, errinfo + errorMsg);
        activity.updateShareState(activity.webView, false);
    }
}
