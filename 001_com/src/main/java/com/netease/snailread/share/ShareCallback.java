/*
 * Shows the user a toast for each share outcome: success, cancellation or failure, each with its
 * own string. A failure is also logged with the error text.
 */
package com.netease.snailread.share;

import com.netease.common.Logger;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;
import com.netease.wm.sharekit.ShareListener;

final class ShareCallback implements ShareListener {

    @Override
    public void onShareSuccess(String requestId,
                               int target) {
        ToastUtils.show(R.string.note_editor_share_success);
    }

    @Override
    public void onShareCancel(String requestId,
                              int target) {
        ToastUtils.show(R.string.note_editor_share_cancel);
    }

    @Override
    public void onShareError(String requestId,
                             int target,
                             String error) {
        ToastUtils.show(R.string.note_editor_share_fail);
        // Only target 2 is named as Weibo in this log line; any other target is named as WeChat.
        Logger.log("ShareHelper", (target == 2 ? "微博" : "微信") + "分享失败: " + error);
    }
}
