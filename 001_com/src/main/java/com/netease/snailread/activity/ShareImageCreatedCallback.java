/*
 * Consumes the quote-card bitmap requested after a share target is chosen. A result is used only
 * when its id equals shareImageRequestId, which is then reset to -1 so new share taps are accepted
 * again. The bitmap is either saved as a temp JPEG and sent to WeChat, or passed to Weibo. The
 * value each share call returns is stored on the activity, and the bitmap is recycled afterwards.
 * Finally the share popup is dismissed and shareTarget is reset to -1.
 */
package com.netease.snailread.activity;

import android.graphics.Bitmap;

import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.util.ToastUtils;
import com.netease.imagecache.BitmapUtils;
import com.netease.http.cache.CacheManager;

/**
 * Handles the finished share image and sends it to WeChat or Weibo, depending on shareTarget.
 */
class ShareImageCreatedCallback extends ResponseCallback {
    final SharePreviewActivity activity;
    
    @Override
	public void onCreateShareImage(final int requestId, Bitmap bitmap) {
        if (requestId == activity.shareImageRequestId) {
            // The reset happens before the null check, so a render that yields no bitmap still
            // frees the request slot.
            activity.shareImageRequestId = -1;
            if (bitmap != null) {
                // Targets 1 and 2 share to WeChat, with 2 meaning the timeline. Target 3
                // shares to Weibo.
                switch (activity.shareTarget) {
                    case 1:
                    case 2:
                        // These early returns also skip the popup dismissal and the shareTarget
                        // reset below.
                        if (!WeChatShare.isWxInstalled()) {
                        	ToastUtils.show(R.string.note_editor_share_wxapp_not_installed);
                            return;
                        }
                        // Plain WeChat sharing (target 1) needs only the installed app; target 2
                        // also needs timeline support.
                        if (activity.shareTarget == 2 && !WeChatShare.isTimelineSupported()) {
                        	ToastUtils.show(R.string.note_editor_share_timeline_not_support);
                            return;
                        }
                        String tempImagePath;
                        try {
                            tempImagePath = CacheManager.getTempImagePath();
                            // The WeChat share needs the image on disk. saveBitmap writes the JPEG
                            // to the temp path, and only on success is shareImageToWeChat called
                            // with that path, with true when the target is 2.
                            if (BitmapUtils.saveBitmap(bitmap, tempImagePath, Bitmap.CompressFormat.JPEG, activity.getApplicationContext())) {
                            	activity.noteSource = WeChatShare.shareImageToWeChat("", bitmap, tempImagePath, activity.shareTarget == 2);
                            }
                            else {
                            	ToastUtils.show(R.string.note_editor_share_fail);
                            }
                        }
                        catch (Exception e) {
                            NELog.e("SharePreviewActivity", "Share Weixin error: " + e.getMessage());
                        }
                        finally {
                            // The finally block recycles the bitmap whether the save and share
                            // succeeded or threw, so the bitmap must not be used after this block.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        break;
                    case 3:
                        try {
                            // The activity is passed as the context for the Weibo share, and the
                            // call's return value is kept in noteSourceUrl.
                            activity.noteSourceUrl = WeiboShare.shareBitmapToWeibo(activity, bitmap);
                        }
                        catch (Exception e) {
                            NELog.e("SharePreviewActivity", "Share Weibo error: " + e.getMessage());
                        }
                        finally {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // sharePopup can already be null here, because the popup's dismiss listener clears
                // the field.
                if (activity.sharePopup != null) {
                    activity.sharePopup.dismiss();
                }
                activity.shareTarget = -1;
            }
        }
    }
    
    ShareImageCreatedCallback(final SharePreviewActivity activity) {
        super();
        this.activity = activity;
    }
}
