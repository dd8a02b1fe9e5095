/*
 * Handles data-layer responses for NoteEditActivity: it merges recent labels into the label list,
 * saves a generated note image into the image cache folder, and hands a generated share image to
 * WeChatShare or WeiboShare according to shareTarget. Each handler acts only when the response id
 * equals the id the activity stored for that request. It then resets that id to -1, so stale or
 * repeated responses are dropped.
 */
package com.netease.snailread.activity;

import android.graphics.Bitmap;

import com.netease.imagecache.BitmapUtils;
import com.netease.http.cache.CacheManager;
import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class NoteEditCallback extends ResponseCallback {

    final NoteEditActivity activity;

    NoteEditCallback(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetLatestLabels(int requestId, List<String> labels) {
        if (activity.labelsRequestId == requestId) {
            activity.labelsRequestId = -1;
            if (labels != null && labels.size() > 0) {
                for (String label : labels) {
                    // Null, empty and already-present labels are skipped, so a label the user has
                    // already picked keeps its state. Each new label gets a view and is recorded
                    // as unselected (false). For example, with selected {a=true} and a response of
                    // [a, "", b], only b is added.
                    if (label != null && !label.isEmpty() && !activity.selectedLabels.containsKey(label)) {
                        activity.addLabelView(label, false);
                        activity.selectedLabels.put(label, false);
                    }
                }
            }
        }
    }

    @Override
    public void onCreateNoteImage(int requestId, long timestamp, Bitmap bitmap) {
        if (requestId != activity.downloadTaskId) {
            return;
        }
        activity.downloadTaskId = -1;
        // The image is written only if the user asked for a download, the timestamp is positive
        // and the bitmap exists. Clearing downloadRequested means this request saves at most one
        // file. The file is named after the current time in milliseconds plus .jpg, inside
        // CacheManager.getImagePath().
        if (timestamp > 0 && bitmap != null && activity.downloadRequested) {
            activity.downloadRequested = false;
            boolean success = BitmapUtils.saveBitmap(bitmap,
                    CacheManager.getImagePath() + System.currentTimeMillis() + ".jpg",
                    Bitmap.CompressFormat.JPEG, activity.getApplicationContext());
            if (success) {
                String tip = activity.getString(R.string.image_already_save_to_format_text, CacheManager.getImagePath());
                ToastUtils.show(tip);
            } else {
                ToastUtils.show(R.string.image_to_be_saved_error_text);
            }
        }
    }

    @Override
    public void onCreateNoteShareImage(int requestId, Bitmap bitmap) {
        if (requestId != activity.shareImageRequestId) {
            return;
        }
        activity.shareImageRequestId = -1;
        if (bitmap == null) {
            return;
        }

        String tempImagePath;
        switch (activity.shareTarget) {
            // Targets 1 and 2 both go through WeChatShare. Target 2 also needs
            // isTimelineSupported, and it is passed as true in the last argument of
            // shareImageToWeChat.
            case 1:
            case 2:
                if (!WeChatShare.isWxInstalled()) {
                    ToastUtils.show(R.string.note_editor_share_wxapp_not_installed);
                    return;
                }

                if (activity.shareTarget == 2 && !WeChatShare.isTimelineSupported()) {
                    ToastUtils.show(R.string.note_editor_share_timeline_not_support);
                    return;
                }

                // The bitmap is first written to CacheManager.getTempImagePath(), and the share
                // call receives both the bitmap and that path. If the write fails, only a failure
                // toast is shown.
                try {
                    tempImagePath = CacheManager.getTempImagePath();
                    boolean saved = BitmapUtils.saveBitmap(bitmap, tempImagePath, Bitmap.CompressFormat.JPEG,
                            activity.getApplicationContext());
                    if (saved) {
                        WeChatShare.shareImageToWeChat("", bitmap, tempImagePath, activity.shareTarget == 2);
                    } else {
                        ToastUtils.show(R.string.note_editor_share_fail);
                    }
                } catch (Exception ex) {
                    NELog.e("NoteEditActivity", "Share Weixin error: " + ex.getMessage());
                } finally {
                    // The bitmap is recycled whether the share succeeded or threw, so nothing may
                    // use it after this switch.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                break;
            case 3:
                try {
                    WeiboShare.shareBitmapToWeibo(activity, bitmap);
                } catch (Exception ex) {
                    NELog.e("NoteEditActivity", "Share Weibo error: " + ex.getMessage());
                } finally {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                break;
            default:
                break;
        }

        // This is reached after a handled or unknown target, but not after the early returns
        // above. It closes the share menu and resets shareTarget to -1.
        if (activity.shareMenu != null) {
            activity.shareMenu.dismiss();
        }
        activity.shareTarget = -1;
    }
}
